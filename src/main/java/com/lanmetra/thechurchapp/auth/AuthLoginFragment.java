/*
 * Shows one button per enabled login provider and, when a button is tapped, starts that provider's
 * login through the auth manager. A local receiver for "authProviderEvent" closes the activity on
 * FINISHED or LOADING and clears isAuthCanceledOnDestroy. As a result, onDestroy reports a failed
 * login only when the screen closes without such an event. A fragment recreated from saved state
 * finishes its activity at once and does not register the receiver. Buttons appear only when the
 * handler is passed to the constructor; with the no-argument constructor the layout is shown
 * empty.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.widgets.KitButton;

import java.util.List;

public class AuthLoginFragment extends HandlerFragment implements View.OnClickListener {

    public AuthLoginFragment() {}

    public AuthLoginFragment(NavigationHandler handler) {
        super(handler);
        // The cast requires the handler to be an AuthLoginHandler; any other type throws
        // ClassCastException.
        this.authLoginHandler = (AuthLoginHandler)handler;
    }

    private static final String KEY_IS_AUTH_CANCELED_ONDESTROY = "isCanceledOnDestroy";
    /**
     * True until a FINISHED or LOADING event arrives; while it is true, onDestroy marks the
     * handler's provider as not logged in.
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

    private BroadcastReceiver PROVIDER_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AuthProvider.AuthEventType eventType = (AuthProvider.AuthEventType)intent.getSerializableExtra("eventType");
            // Other event types are ignored, so the flag stays set and the screen stays open.
            switch(eventType) {
                case FINISHED:
                case LOADING: {
                    // Cleared before finishing, so the destroy that follows doesn't report a
                    // cancel.
                    isAuthCanceledOnDestroy = false;

                    if (getActivity() != null) getActivity().finish();
                    break;
                }
            }
        }
    };

    /****************************************************************************************************
    View.OnClickListener method overrides
    ****************************************************************************************************/
    @Override
    public void onClick(View v) {
        // Each button's tag holds the provider it was built for in onCreateView.
        final AuthProvider provider = (AuthProvider)v.getTag();
        // Records this screen's provider id and sapId as the pending login, and opens the browser
        // of the tapped provider.
        ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().startLogin(getActivity(), handler.authProviderId, authLoginHandler.sapId, provider);
    }

    private AuthLoginHandler authLoginHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isAuthCanceledOnDestroy = savedInstanceState.getBoolean(KEY_IS_AUTH_CANCELED_ONDESTROY);
            
            // Restored state is not supported; finish the activity.
            getActivity().finish();
        }
        else
        {
            // Registered only on a fresh creation, since a restored instance finishes at once.
            registerProviderReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.auth_login, null);
        view.setBackgroundResource(getBackgroundResourceId());

        // Without a handler, as after the no-argument constructor, the layout is returned with no
        // buttons.
        if (authLoginHandler == null) {
            return view;
        }

        final LinearLayout buttonContainerView = (LinearLayout)view.findViewById(R.id.button_container);
        // Turning off clipping lets the buttons draw outside their own bounds and the container's
        // padding.
        buttonContainerView.setClipToPadding(false);
        buttonContainerView.setClipChildren(false);

        // One LayoutParams instance is shared by all buttons: full width, a fixed height, and a
        // bottom margin, all taken from dimension resources.
        final LinearLayout.LayoutParams buttonLps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.auth_login_button_height));
        buttonLps.bottomMargin = (int)getResources().getDimension(R.dimen.auth_login_button_margin);

        final List<AuthProvider> providers = authLoginHandler.getEnabledProviders();
        for (AuthProvider provider : providers) {
            String buttonTitle = provider.loginTitle;
            // An empty loginTitle falls back to the format string filled with the provider's
            // title.
            if (!StringUtils.isNotEmpty(buttonTitle)) {
                buttonTitle = String.format(getResources().getString(R.string.auth_login_button_format), provider.title);
            }

            KitButton button = new KitButton(getContext());
            button.setText(buttonTitle);
            button.setContentDescription(buttonTitle);
            // provider.color must be a string that Color.parseColor accepts, such as "#RRGGBB", or
            // this line throws.
            button.setBackgroundColor(Color.parseColor(provider.color));
            button.setTag(provider);
            button.setOnClickListener(this);

            if (provider.icon != null) {
                // For icon "x" the lookup is the drawable icon_account_x; getIdentifier returns 0
                // when no such drawable exists.
                String drawableResourceName = String.format("icon_account_%s", provider.icon);
                int drawableResourceId = TheChurchApp.getAppContext().getResources().getIdentifier(drawableResourceName, "drawable", TheChurchApp.getAppContext().getPackageName());
                button.setImage(drawableResourceId);
            }

            buttonContainerView.addView(button, buttonLps);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_AUTH_CANCELED_ONDESTROY, isAuthCanceledOnDestroy);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        unregisterProviderReceiver();

        if (isAuthCanceledOnDestroy) {
            if (handler != null) {
                // Reports the cancel through setProviderLoggedIn, which broadcasts a finish with
                // false for that provider.
                ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().setProviderLoggedIn(handler.authProviderId, false);
            }
        }

        super.onDestroy();
    }
}
