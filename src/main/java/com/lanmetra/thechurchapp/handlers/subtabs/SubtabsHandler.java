/*
 * Holds the subtab navigation items, which Gson fills from "items" or SubtabsParser refills, and
 * lazily creates one SubtabsFragment to show them. destroy first destroys each tab's own
 * navigation handler and then drops the cached fragment. resetFragment only drops the fragment, so
 * the next getFragment call builds a new one for the same tabs.
 */
package com.lanmetra.thechurchapp.handlers.subtabs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles subtab content.
 *
 */
public class SubtabsHandler extends NavigationHandler {

    private static final String TAG = "SubtabsHandler";

    @Expose
    @SerializedName("items")
    public List<NavigationItem> tabs;
    /**
     * Cached view for these tabs; it is built on the first getFragment call and cleared by destroy
     * or resetFragment.
     */
    protected HandlerFragment fragment = null;

    public SubtabsHandler() {
        super();
        type = HandlerType.SubTabs;
        tabs = new ArrayList<>();
    }

    @Override
    public void destroy() {
        super.destroy();

        // tabs is public and can be replaced by deserialization, so it is checked before
        // iterating.
        if (tabs != null) {
            for (NavigationItem tab : tabs) {
                NavigationHandler tabHandler = tab.getNavigationHandler();
                if (tabHandler != null) {
                    tabHandler.destroy();
                }
            }
        }

        fragment = null;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new SubtabsFragment(this);
        }

        return fragment;
    }

    @Override
    public FeedParser getParser() {
        // A new parser is returned on each call because SubtabsParser keeps per-tab values in its
        // own fields between SAX callbacks.
        return new SubtabsParser();
    }

    public boolean hasContent() {
        // Returns false both when the list is null and when it is empty.
        return tabs != null && tabs.size() > 0;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }
}
