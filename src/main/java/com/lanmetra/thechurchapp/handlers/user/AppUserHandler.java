package com.lanmetra.thechurchapp.handlers.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

/**
 * The user of the app: the "app_user" object of the setup feed and the sap token of the signed-in user.
 */
public class AppUserHandler extends ActionHandler {

    /**
     * The user settings whose changes are broadcast as "AppUserHandlerEvent" with the extra "settingType".
     */
    public enum SettingType {
        NONE,
        EMAIL,
        PASSWORD,
        NAME
    }

    @Expose
    @SerializedName("sap_token")
    private String sapToken;

    public static AppUserHandler createWithJson(String json) {
        AppUserHandler appUser = new AppUserHandler();
        appUser.safeParseJson(json);
        return appUser;
    }

    public String getSapToken() {
        return sapToken;
    }

    public void setSapToken(String sapToken) {
        this.sapToken = sapToken;
    }
}
