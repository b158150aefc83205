/*
 * Describes the login-choice screen. It carries the sapid read from JSON and builds one
 * AuthLoginFragment lazily, reusing it in AuthActivity. When authProviderIds is set, it narrows
 * the manager's enabled providers to those ids.
 */
package com.lanmetra.thechurchapp.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

public class AuthLoginHandler extends NavigationHandler {
    /**
     * Read from the JSON key "sapid" and passed to startLogin as the pending sapId when a provider
     * button is tapped.
     */
    @Expose
    @SerializedName("sapid")
    public String sapId;

    public AuthLoginHandler() {
        super();
        this.type = HandlerType.AuthLogin;
        this.handlerName = "authLogin";
        setExtraWithRootAppAssociation();
    }

    private HandlerFragment fragment = null;

    public List<AuthProvider> getEnabledProviders() {
        List<AuthProvider> enabledProviders = new ArrayList<>();

        // The manager's list has already dropped null entries and providers with login disabled.
        List<AuthProvider> providers = ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().getEnabledProviders();
        for(AuthProvider provider : providers) {
            // When provider ids are given, only those providers are offered
            if (authProviderIds != null && !authProviderIds.contains(provider.authProviderId)) {
                continue;
            }

            // Keeps the manager's order; for ids [b] and enabled providers a, b, c, the result is
            // just b.
            enabledProviders.add(provider);
        }

        return enabledProviders;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null)
        {
            fragment = new AuthLoginFragment(this);
        }
        return fragment;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return AuthActivity.class;
    }
}
