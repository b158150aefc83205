/*
 * Chat navigation handler that names itself "chat", builds its fragment lazily and passes the chat
 * provider's URL to the React Native screen through props. Navigation first fills in a missing
 * auth provider from the default one. It then either sends a module command over the React bridge
 * when already inside ChatActivity, or defers to the superclass navigate.
 */
package com.lanmetra.thechurchapp.handlers.chat;

import android.content.Context;
import android.os.Bundle;

import com.lanmetra.thechurchapp.ReactPlatformBridge;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;

/**
 * Handler for displaying chat.
 *
 */
public final class ChatHandler extends ReactNativeHandler {

    /**
     * Built on the first getFragment call and cleared by resetFragment, so the next call builds a
     * fresh ChatFragment.
     */
    private HandlerFragment fragment;

    /**
     * Keys for deserializing JSON responses
     */
    public static final String JSON_VALUE = "chat";

    public static final Companion Companion = new Companion();


    /**
     * Instantiates a new handler.
     */
    public ChatHandler() {
        super();
        handlerName = JSON_VALUE;
        type = HandlerType.Chat;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new ChatFragment(this);
        }
        return fragment;
    }

    @Override
    public Bundle getProps() {
        Bundle props = super.getProps();
        ApplicationInstance applicationInstance = ApplicationInstance.getChatProviderInstance();
        // Adds the chat provider's URL under "url" to the props the superclass builds.
        props.putString("url", applicationInstance.getChatUrl());
        return props;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return ChatActivity.class;
    }

    @Override
    public void navigate(Context context, int requestCode, int flags) {
        // If no provider is set and the default is also null, authProviderId stays null and
        // navigation still goes ahead.
        if (authProviderId == null) {
            final AuthManager authManager = ComponentRegistry.INSTANCE.getSettings().getAuthProviders().getAuthManager();
            AuthProvider defaultAuthProvider = authManager.getDefaultProvider();

            if (defaultAuthProvider != null) {
                authProviderId = defaultAuthProvider.authProviderId;
            }
        }
        // Already inside a ChatActivity, so a module command is sent instead of starting another
        // activity.
        if (context instanceof ChatActivity) {
            ReactPlatformBridge.Companion.sendModuleCommand(getModuleCommand());
        } else {
            super.navigate(context, requestCode, flags);
        }
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public boolean shouldPopToMainTabsBeforeDeepLink() {
        // Chat deep links open without first returning to the main tabs.
        return false;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
