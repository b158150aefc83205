/*
 * Prepares the launch props for a React Native screen from app-wide state and this handler's
 * settings. getProps bundles the feed URL, the current and root app keys, the user and guest
 * tokens, the auth provider's token URL and authorization header, and the brand color. An optional
 * module command map is sent only once and is then cleared. loadData ignores the feed, and the
 * command map is written to parcels after the superclass fields.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReactNativeHandler extends NavigationHandler {
    /**
     * Gson fills this from the "moduleCommand" JSON key as string keys and values.
     */
    @SerializedName("moduleCommand")
    @Expose
    private HashMap<String, String> moduleCommand;

    public final HashMap<String, String> getModuleCommand() {
        return moduleCommand;
    }

    public final void setModuleCommand(HashMap<String, String> moduleCommand) {
        this.moduleCommand = moduleCommand;
    }

    public Bundle getProps() {
        Bundle props = new Bundle();
        // A null feedUri gives a null "url" prop.
        props.putString("url", feedUri != null ? feedUri.toString() : null);
        props.putString("appKey", ApplicationInstance.getCurrentInstance().appKey);
        props.putString("rootAppKey", ApplicationInstance.getRootInstance().appKey);
        props.putString("sapToken", ApplicationInstance.getCurrentInstance().getAppUser().getSapToken());
        // The provider is looked up by this handler's authProviderId; if none is found, tokenUrl
        // and accessToken are null.
        AuthProvider authProvider = ComponentRegistry.getInstance().getSettings().getAuthManager().getProvider(authProviderId);
        props.putString("tokenUrl", authProvider != null ? authProvider.tokenUrl : null);
        props.putString("authProviderId", authProviderId);
        props.putString("accessToken", authProvider != null ? authProvider.getAuthorizationHeader() : null);
        props.putString("guestToken", ApplicationInstance.getCurrentInstance().getGuestToken());
        ColorPalette palette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("brand");
        props.putString("brandColor", palette != null ? palette.primary : null);
        // The command is sent once: it is copied into a nested bundle and then cleared, so later
        // getProps calls leave out "moduleCommand" until it is set again.
        if (this.moduleCommand != null) {
            Bundle commandBundle = new Bundle();
            Map command = this.moduleCommand;
            // The raw Map cast lets each entry be read as a string key and value and copied into
            // the bundle.
            for (Map.Entry<String, String> stringStringEntry : ((Set<Map.Entry>) command.entrySet())) {
                commandBundle.putString((String) stringStringEntry.getKey(), (String) stringStringEntry.getValue());
            }
            props.putBundle("moduleCommand", commandBundle);
            this.moduleCommand = null;
        }

        return props;
    }

    @Override
    public boolean loadData(final String rawJsonFeed) {
        // Nothing is parsed; any feed marks the data as downloaded and returns true.
        dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE;
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        // The map is written after the superclass fields, so readFromParcel must read it in the
        // same order.
        out.writeMap(this.moduleCommand);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads back the map written by writeToParcel; a null map that was written comes back as
        // null.
        moduleCommand = in.readHashMap(String.class.getClassLoader());
    }

}
