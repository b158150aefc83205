/*
 * Shows a provider's login page in a web view and checks each finished page's URL query for a
 * token. A token with a non-empty sapToken goes to the auth manager's handleLoginResult. A local
 * receiver for "authProviderEvent" is registered in onCreate and removed in onDestroy; any event
 * clears isAuthCanceledOnDestroy, and FINISHED also closes the activity. If the fragment is
 * destroyed while that flag is still set, the selected provider is told the login finished without
 * success. The flag survives recreation through the saved state.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.browser.BrowserFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ThemeUtils;

public class AuthBrowserFragment extends BrowserFragment {
    /**
     * The no-argument constructor leaves the handler unset, which onDestroy checks before using
     * it.
     */
    public AuthBrowserFragment() {}

    public AuthBrowserFragment(NavigationHandler handler) {
        super(handler);
    }

    private static final String KEY_IS_AUTH_CANCELED_ONDESTROY = "isCanceledOnDestroy";
    /**
     * Stays true until any provider event arrives; while it is true, destroying the fragment
     * reports a failed login.
     */
    private boolean isAuthCanceledOnDestroy = true;

    private void registerProviderReceiver()
    {
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(PROVIDER_RECEIVER, new IntentFilter("authProviderEvent"));
    }

    private void unregisterProviderReceiver()
    {
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(PROVIDER_RECEIVER);
    }

    @Override
    protected void addMenuItems(Menu menu) {
        // Set before calling super so the base menu is built without the cast icon.
        castIconEnabled = false;
        super.addMenuItems(menu);
    }

    @Override
    public ThemeUtils.ThemeBuilder getThemeBuilderForTopBar() {
        ThemeUtils.ThemeBuilder tb = super.getThemeBuilderForTopBar();
        tb.setBackgroundImage(null);
        tb.setBackgroundColor(Color.WHITE);
        tb.setForegroundColor(Color.BLACK);
        return tb;
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        showContent();

        // Turns the loaded URL's query parameters into JSON so a redirect carrying token fields
        // can be parsed as an AuthToken. Pages that don't parse or lack a sapToken are ignored.
        String json = HeaderRegistry.queryParamsToJson(url);
        AuthToken authToken = new AuthToken();
        if (authToken.parseJson(json) && StringUtils.isNotEmpty(authToken.sapToken)) {
            ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().handleLoginResult(handler.authProviderId, authToken, "browser_login");
        }

        // Set after every finished page, whether or not it carried a token.
        initialLoadComplete = true;
    }

    @Override
    protected void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The parameter named handler shadows this fragment's navigation handler, hence
        // this.handler for the provider lookup.
        AuthProvider provider = ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().getProvider(this.handler.authProviderId);
        if (host.equals(provider.basicAuthHost)) {
            // Credentials are stored as URL-safe Base64 of "user:password"
            String credentials = new String(Base64.decode(provider.basicAuthCreds, Base64.URL_SAFE));
            // Splits at the first colon, so the password may itself contain colons; for example
            // "u:p:q" gives user "u" and password "p:q".
            int i = credentials.indexOf(':');
            if (i >= 0) {
                String username = credentials.substring(0, i);
                String password = credentials.substring(i + 1);
                handler.proceed(username, password);
                return;
            }
        }
        // A different host, or decoded credentials with no colon, cancels the challenge.
        handler.cancel();
    }

    @Override
    protected void setupWebView() {
        super.setupWebView();
        // Stops the web view from saving form input, so typed login details are not kept by it.
        getWebView().getSettings().setSaveFormData(false);
    }

    private BroadcastReceiver PROVIDER_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any event type clears the flag, not only FINISHED, so a later onDestroy won't
            // broadcast a failed finish.
            isAuthCanceledOnDestroy = false;

            AuthProvider.AuthEventType eventType = (AuthProvider.AuthEventType)intent.getSerializableExtra("eventType");
            if (eventType == AuthProvider.AuthEventType.FINISHED) {
                if (getActivity() != null) getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag, so a recreated fragment remembers whether a provider event was
            // already received.
            isAuthCanceledOnDestroy = savedInstanceState.getBoolean(KEY_IS_AUTH_CANCELED_ONDESTROY);
        }

        registerProviderReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_AUTH_CANCELED_ONDESTROY, isAuthCanceledOnDestroy);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the cancel check, so the receiver stops reacting once the fragment
        // is going away.
        unregisterProviderReceiver();

        if (isAuthCanceledOnDestroy) {
            if (handler != null) {
                final AuthProvider provider = ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().getProvider(handler.authProviderId);
                // Only a provider marked selected is told that the login failed.
                if (provider != null && provider.selected) {
                    provider.broadcastFinished(false);
                }
            }
        }

        super.onDestroy();
    }
}
