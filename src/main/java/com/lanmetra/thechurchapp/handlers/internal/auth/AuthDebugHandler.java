/*
 * Copies token values from a JSON object into the app's session state when this handler is
 * navigated to; no screen is opened. A guest token goes into the root instance's session
 * constants. A SAP token goes to the app user of both the root and current instances. An access
 * token is stored and saved through the default auth provider of both instances, or, when its
 * value comes back null, those providers' sessions are cleared. A provider is then told the auth
 * flow finished.
 */
package com.lanmetra.thechurchapp.handlers.internal.auth;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.auth.AuthToken;
import com.lanmetra.thechurchapp.dataObjects.SessionConstants;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.user.AppUserHandler;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.StringUtils;

public final class AuthDebugHandler extends NavigationHandler {

    /**
     * Filled from the "tokens" JSON key; only guest_token, sap_token and access_token are read,
     * each on its own, and any other key is ignored.
     */
    @Expose
    @SerializedName(value = "tokens")
    private JsonObject customTokens;

    private void activateTokens() {
        // With no tokens object nothing is changed and no finished broadcast is sent.
        if (customTokens == null) { return;}

        if (customTokens.has("guest_token")) {
            String guestToken = StringUtils.getString(customTokens, "guest_token");

            // Session constants are created on demand so the guest token always has an object to
            // land in.
            if (ComponentRegistry.INSTANCE.getSettings().getRootInstance().sessionConstants == null) {
                ComponentRegistry.INSTANCE.getSettings().getRootInstance().sessionConstants = new SessionConstants();
            }

            ComponentRegistry.INSTANCE.getSettings().getRootInstance().sessionConstants.setGuestToken(guestToken);
        }

        if (customTokens.has("sap_token")) {
            String sapToken = StringUtils.getString(customTokens, "sap_token");

            // The same SAP token is written to the root instance's user first and then the current
            // instance's user; if both return the same handler it is simply set twice.
            AppUserHandler appUserHandler = ComponentRegistry.INSTANCE.getSettings().getRootInstance().getAppUser();
            appUserHandler.setSapToken(sapToken);

            appUserHandler = ComponentRegistry.INSTANCE.getSettings().getCurrentInstance().getAppUser();
            appUserHandler.setSapToken(sapToken);
        }

        if (customTokens.has("access_token")) {
            String token = StringUtils.getString(customTokens, "access_token");

            if (token != null) {
                // The raw string is wrapped as a Bearer token before being handed to the
                // providers.
                AuthToken authToken = new AuthToken();
                authToken.accessToken = token;
                authToken.tokenType = "Bearer";

                // For each instance storeToken is called before saveToken, root first and current
                // second, and each step is skipped when its auth manager or default provider is
                // null.
                AuthManager authManager = ComponentRegistry.INSTANCE.getSettings().getRootInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.storeToken(authToken);
                    }
                }

                authManager = ComponentRegistry.INSTANCE.getSettings().getRootInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.saveToken();
                    }
                }

                authManager = ComponentRegistry.INSTANCE.getSettings().getCurrentInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.storeToken(authToken);
                    }
                }

                authManager = ComponentRegistry.INSTANCE.getSettings().getCurrentInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.saveToken();
                    }
                }
            } else {
                // A null access_token value means sign out: both instances clear their session,
                // passing false to clearSession.
                AuthManager authManager = ComponentRegistry.INSTANCE.getSettings().getRootInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.clearSession(false);
                    }
                }

                authManager = ComponentRegistry.INSTANCE.getSettings().getCurrentInstance().getAuthManager();

                if (authManager != null) {
                    AuthProvider authProvider = authManager.getDefaultProvider();
                    if (authProvider != null) {
                        authProvider.clearSession(false);
                    }
                }
            }
        }

        // The current instance's provider is preferred, with the root's as fallback. The broadcast
        // fires whenever a tokens object was set, even if none of the three keys were present.
        AuthProvider authProvider = ComponentRegistry.INSTANCE.getSettings().getCurrentInstance().getAuthManager().getDefaultProvider();
        if (authProvider == null) {
            authProvider = ComponentRegistry.INSTANCE.getSettings().getRootInstance().getAuthManager().getDefaultProvider();
        }

        if (authProvider != null) {
            authProvider.broadcastFinished(true);
        }

    }

    /**
     * The context, request code and custom action are unused; navigating only applies the tokens.
     */
    @Override
    public void navigate(Context context, int requestCode, int customAction) {
        activateTokens();
    }

    public JsonObject getCustomTokens() {
        return customTokens;
    }

    /**
     * Lets the tokens be supplied in code rather than through JSON deserialization.
     */
    public void setCustomTokens(JsonObject customTokens) {
        this.customTokens = customTokens;
    }
}
