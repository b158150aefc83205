/*
 * Holds the app's login providers, loaded from a JSON array, and tracks one login in progress
 * through pendingProviderId and pendingSapId. startLogin records the pending ids and opens the
 * chosen provider's browser. handleLoginResult later stores the returned token and then either
 * asks the pending provider to send the sapToken on or reports the finish; it clears the pending
 * ids only when it reports. cacheHandlerState keeps a static JSON copy of the last non-auth action
 * that names an auth provider.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.BooleanTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UriTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UrlTypeAdapter;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AuthManager {
    public List<AuthProvider> getEnabledProviders() {
        // Null entries and providers with enableLogin off are skipped, keeping list order; the
        // result is an empty list rather than null when there are no providers.
        List<AuthProvider> enabledProviders = new ArrayList<>();

        if (!StringUtils.hasItems(getProviders())) {
            return enabledProviders;
        }

        for(AuthProvider provider : getProviders()) {
            if (provider == null) continue;
            if (!provider.enableLogin) continue;

            enabledProviders.add(provider);
        }

        return enabledProviders;
    }

    public AuthProvider getDefaultProvider() {
        if (!StringUtils.hasItems(getProviders())) {
            return null;
        }

        // Returns the first provider marked preferred, or null when none is marked or the list has
        // no items.
        List<AuthProvider> preferredProviders = new ArrayList<>();
        for(AuthProvider provider : getProviders()) {
            if (provider == null || !provider.preferred) continue;
            preferredProviders.add(provider);
        }

        if (StringUtils.hasItems(preferredProviders)) {
            return preferredProviders.get(0);
        }

        return null;
    }

    public AuthProvider getProvider(String authProviderId) {
        // A linear search by exact id; an empty id or a null list gives null.
        if (StringUtils.isNotEmpty(authProviderId) && getProviders() != null) {
            for (AuthProvider provider : getProviders()) {
                if (provider.authProviderId.equals(authProviderId)) {
                    return provider;
                }
            }
        }

        return null;
    }

    /**
     * @return the provider of the login in progress, else the app's default provider, else its first provider
     */
    public AuthProvider getCurrentProvider() {
        AuthProvider provider = getProvider(pendingProviderId);
        if (provider == null) {
            provider = getDefaultProvider();
        }
        // Falls back to the first provider only when no pending or preferred provider was found.
        if (provider == null && StringUtils.hasItems(getProviders())) {
            provider = getProviders().get(0);
        }
        return provider;
    }

    /**
     * Set by startLogin and cleared by handleLoginResult only when it reports a finish; when it
     * defers to sendSapToken, both stay set for the next result.
     */
    public String pendingProviderId = null;
    public String pendingSapId = null;

    private List<AuthProvider> providers = null;
    public List<AuthProvider> getProviders() { return this.providers; }

    public boolean isLoggedIn(String authProviderId) {
        // An empty id means no provider is required, so it counts as logged in.
        if (StringUtils.isEmpty(authProviderId)) {
            return true;
        }

        AuthToken token = null;
        AuthProvider provider = this.getProvider(authProviderId);
        if (provider != null) {
            token = provider.getToken();
        }

        if (token == null) {
            return false;
        }

        // Only the presence of a token counts; its contents are not checked.
        return true;
    }

    public void setProviderLoggedIn(String authProviderId, boolean loggedIn)
    {
        AuthProvider provider = getProvider(authProviderId);
        if (provider != null)
        {
            provider.broadcastFinished(loggedIn);
        }
    }

    public void loadProviders(String json) {
        // The TypeToken keeps the generic list type, so Gson builds AuthProvider elements through
        // AuthProviderAdapter.FACTORY. The InstanceCreator supplies the ArrayList it fills.
        Type listType = new TypeToken<ArrayList<AuthProvider>>(){}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        this.providers = gsonBuilder
                .registerTypeAdapterFactory(AuthProviderAdapter.FACTORY)
                .registerTypeAdapter(listType, new InstanceCreator<ArrayList<AuthProvider>>()
                {
                    @Override
                    public ArrayList<AuthProvider> createInstance(Type type) {
                        return new ArrayList<AuthProvider>();
                    }
                })
                .create().fromJson(json, listType);
    }

    public void handleLoginResult(String authProviderId, AuthToken authToken, final String loginType) {
        final AuthProvider currentProvider = this.getProvider(pendingProviderId);
        final AuthProvider provider = this.getProvider(authProviderId);
        // Nothing happens unless a login is pending and the reporting provider is known.
        if (currentProvider != null && provider != null) {
            // The token is stored on the reporting provider before any check, even when its
            // sapToken is empty.
            provider.storeToken(authToken);

            boolean loggedIn = false;
            final String sapToken = authToken != null ? authToken.sapToken : null;
            // Without a sapToken, loggedIn stays false and a failed finish is reported below.
            if (StringUtils.isNotEmpty(sapToken)) {
                ApplicationInstance.getCurrentInstance().getAppUser().setSapToken(sapToken);
                // This branch runs if a different provider answered, or if the pending provider
                // has no token with an authorization. The pending provider is then asked to send
                // the sapToken, and the method returns without reporting, leaving the pending ids
                // set. For example, a pending provider A answered through provider B ends here
                // with A.sendSapToken().
                if (provider != currentProvider ||
                    currentProvider.getToken() == null ||
                    !StringUtils.isNotEmpty(currentProvider.getToken().authorization)) {
                    currentProvider.sendSapToken();
                    return;
                } else {
                    loggedIn = true;
                    // loginType only selects the analytics event; any other value logs nothing.
                    if (FormatUtil.stringsEqual(loginType, "browser_login")) {
                        AnalyticsTracker.INSTANCE.logEvent("user_login_success_via_auth_browser_login", null);
                    } else if (FormatUtil.stringsEqual(loginType, "token_exchange")) {
                        AnalyticsTracker.INSTANCE.logEvent("user_login_success_via_token_exchange", null);
                    }
                }
            }

            currentProvider.broadcastFinished(loggedIn);

            // Cleared only after a finish is broadcast.
            this.pendingProviderId = null;
            this.pendingSapId = null;
        }
    }

    public void startLogin(Context context, String curAuthProviderId, String sapId, AuthProvider provider) {
        pendingProviderId = curAuthProviderId;
        pendingSapId = sapId;

        if (provider != null) {
            // Resets the provider's completed state before opening its browser for a new attempt.
            provider.setCompleted(false);
            provider.openBrowser(context);
        }
    }

    /**
     * Static, so it is shared by all AuthManager instances.
     */
    public static String serializedHandler = null;

    public void cacheHandlerState(ActionHandler action)
    {
        // While sapHandlerQueue has entries, the existing value is kept unchanged.
        if (TheChurchApp.sapHandlerQueue.size() > 0)
        {
            // Do not rebuild serializedHandler while SAP handlers are queued.
        }
        else
        {
            if (action instanceof AuthBrowserHandler || action instanceof AuthLoginHandler)
            {
                // Do not persist state of actions already related to authentication.
            }
            else if (action != null && action.authProviderId != null)
            {
                try
                {
                    // Only fields marked @Expose are written, with adapters for booleans, dates,
                    // URIs and URLs.
                    serializedHandler = (new GsonBuilder())
                        .excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapterFactory(BooleanTypeAdapter.factory)
                        .registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
                        .registerTypeAdapterFactory(UriTypeAdapter.FACTORY)
                        .registerTypeAdapterFactory(UrlTypeAdapter.FACTORY).create().toJson(action);
                }
                catch (Exception e)
                {
                    // Keep the previous state if serialization fails.
                }
            }
            else
            {
                // No serialized state for actions without an auth provider.
                serializedHandler = null;
            }
        }
    }
}
