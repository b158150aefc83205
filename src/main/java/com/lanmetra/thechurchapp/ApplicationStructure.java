/*
 * Describes the home screen of an app: a NavigationHandler of type Home whose "items" JSON list
 * becomes navigationItems, parsed by StructureParser. Gson only reads @Expose fields, and an
 * InstanceCreator that returns this makes deserialization fill the existing structure rather than
 * build a new one. navigationItems doubles as load state: null means not loaded, empty means the
 * load failed, non-empty means there is content. Static helpers reach the current
 * ApplicationInstance's structure to build and answer an options menu whose item ids are list
 * indexes.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ApplicationInstance;

import java.lang.reflect.Type;
import java.util.List;

public class ApplicationStructure extends NavigationHandler {
    @SerializedName("items")
    @Expose
    public List<NavigationItem> navigationItems;

    @Override
    public GsonBuilder createBaseGsonBuilder() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(ActionTypeAdapter.FACTORY);
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return MainActivity.class;
    }

    public ApplicationStructure() {
        this.type = HandlerType.Home;
        this.handlerName = "home";
    }

    @Override
    public GsonBuilder createGsonBuilder() {
        // Deserialize into this instance instead of creating a new one
        return createBaseGsonBuilder().registerTypeAdapter(ApplicationStructure.class, new InstanceCreator<ApplicationStructure>() {
            @Override
            public ApplicationStructure createInstance(Type type) {
                return ApplicationStructure.this;
            }
        });
    }

    @Override
    public FeedParser getParser() {
        return new StructureParser();
    }

    @Override
    public boolean hasData() {
        // Always true, unlike hasContent, which also needs at least one item.
        return true;
    }

    public boolean hasContent() {
        return this.navigationItems != null && this.navigationItems.size() > 0;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);
        // Replaces, rather than adds to, any flags the superclass intent carried.
        intent.setFlags(872415232);
        // The key comes from the home instance, not the current one, so this intent targets the
        // home app even while another app is current.
        intent.putExtra("appKey", ApplicationInstance.getHomeInstance().getAppKey());
        return intent;
    }

    // The older screens' access to the structure: the current app's structure, its tint colour and load
    // state, and an options menu with one item per navigation item.

    public static ApplicationStructure getSharedStructure() {
        // Reads the current instance, which may be a different app than the home one used by
        // getIntent.
        return ApplicationInstance.getCurrentInstance().getStructure();
    }

    public int getTintColor() {
        return ApplicationInstance.getCurrentInstance().getTintColor();
    }

    public boolean notLoaded() {
        return this.navigationItems == null;
    }

    public boolean didFailToLoad() {
        return this.navigationItems != null && this.navigationItems.isEmpty();
    }

    public static void populateMenu(Menu menu) {
        List<NavigationItem> items = getSharedStructure().navigationItems;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Hidden items are skipped but keep their index, so ids can have gaps: items A,
                // hidden B, C give menu ids 0 and 2, in that order.
                if (!items.get(i).hideItem()) {
                    menu.add(Menu.NONE, i, i, items.get(i).getName());
                }
            }
        }
    }

    public static void menuItemSelected(MenuItem item, Activity activity) {
        List<NavigationItem> items = getSharedStructure().navigationItems;
        // The range check drops ids that are not list indexes, such as those of items added to the
        // menu elsewhere, or ids left over after the list shrank.
        if (items != null && item.getItemId() >= 0 && item.getItemId() < items.size()) {
            NavigationHandler.navigateOrShowError(items.get(item.getItemId()).getNavigationHandler(), activity);
        }
    }
}
