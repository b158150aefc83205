/*
 * Observable, serializable menu entry that holds a title, icon, subtitle, images and a list of
 * action handlers; only the @Expose fields take part in Expose-only Gson serialization. The
 * navigation handler is cached in defaultHandler. setNavigationHandler replaces the action list
 * with that single handler, while getNavigationHandler finds the first NavigationHandler in a
 * deserialized list on its first call. Items marked as buttons force their handler external on
 * every lookup.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import androidx.databinding.BaseObservable;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.util.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

public class NavigationItem extends BaseObservable implements Serializable {
    @Expose
    public ArrayList<ActionHandler> actions;
    @Expose
    public String icon;
    @Expose
    public String title;
    @Expose
    public String subtitle;
    @Expose
    public ImageSet images;

    public String handlerName;

    public Uri uri;

    protected NavigationHandler defaultHandler;
    private String priorityName;
    private boolean isButton;

    public NavigationItem() {
    }

    public NavigationItem(NavigationHandler action) {
        setNavigationHandler(action);
        this.isButton = false;
    }

    public NavigationItem(boolean isButton) {
        setNavigationHandler(new NavigationHandler());
        this.isButton = isButton;
    }

    /**
     * The handler made by the boolean constructor is replaced at once by one built from name and
     * uri; nameId must be a string resource id.
     */
    public static NavigationItem createNavigationItem(int nameId, String name, URL uri) {
        NavigationItem navigationItem = new NavigationItem(true);
        navigationItem.setName(TheChurchApp.getAppContext().getResources().getString(nameId));
        navigationItem.setNavigationHandler(NavigationHandler.CreateHandler(name, uri));
        return navigationItem;
    }

    /**
     * The clone shares the same handler object and holds only that handler in its actions;
     * subtitle, images and any other actions are not carried over.
     */
    public NavigationItem copy() {
        NavigationItem clone = new NavigationItem(this.isButton);
        clone.title = this.title;
        clone.icon = this.icon;
        clone.setNavigationHandler(getNavigationHandler());
        clone.isButton = this.isButton;
        return clone;
    }

    public ArrayList<ActionHandler> getActions() {
        return actions;
    }

    public ContentHandler getFirstContentHandler() {
        if (StringUtils.hasItems(actions)) {
            for (ActionHandler action : actions) {
                // Matches ContentHandler and any subclass, so the order of actions decides which
                // one is returned.
                if (ContentHandler.class.isAssignableFrom(action.getClass())) {
                    return (ContentHandler) action;
                }
            }
        }

        return null;
    }

    public String getName() {
        return title;
    }

    public NavigationHandler getNavigationHandler() {
        // defaultHandler is null after deserialization, so the first lookup scans actions and
        // caches the first match; null is returned when none is a NavigationHandler.
        if (defaultHandler == null && actions != null) {
            for (ActionHandler action : actions) {
                if (NavigationHandler.class.isAssignableFrom(action.getClass())) {
                    defaultHandler = (NavigationHandler) action;
                    break;
                }
            }
        }
        if (isButton() && defaultHandler != null) {
            defaultHandler.forceExternal();
        }
        return defaultHandler;
    }

    public boolean hideItem() {
        //we hide items that contain itunes links
        ActionHandler actionHandler = getNavigationHandler();
        boolean hide = false;
        if ((actionHandler != null) && (actionHandler.feedUri != null))
            hide = actionHandler.feedUri.toString().contains("itunes.apple.com");

        return hide;
    }

    public boolean isButton() {
        return isButton;
    }

    /**
     * Keeps the subtitle, the images and the button flag.
     */
    public void reuse() {
        title = null;
        icon = null;
        setNavigationHandler(new NavigationHandler());
    }

    public void setName(String name) {
        this.title = name;
    }

    /**
     * Any earlier actions are dropped, and the new list holds only this handler.
     */
    public void setNavigationHandler(NavigationHandler action) {
        this.actions = new ArrayList<>();
        actions.add(action);
        this.defaultHandler = action;
    }

    public void setPriorityName(String name) {
        this.priorityName = name;
    }
}
