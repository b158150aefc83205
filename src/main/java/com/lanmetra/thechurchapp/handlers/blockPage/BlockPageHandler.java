/*
 * Describes a block page, a React Native handler whose blocks, theme, title and presentation style
 * come from JSON and are passed to the page as props. An access token is included only when the
 * auth provider permits the feed URI. The presentation style chooses between the modal activity
 * and the fullscreen activity. The same fields are flattened into a Parcel, with the blocks stored
 * as a JSON string. After an auth refresh the handler either reloads its data or refreshes the
 * apps favorites.
 */
package com.lanmetra.thechurchapp.handlers.blockPage;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.PresentationStyle;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;

public final class BlockPageHandler extends ReactNativeHandler {

    // region Properties

    // region Public Properties

    public static final String JSON_VALUE = "blockPage";

    public static final Companion
        Companion = new Companion();

    // endregion Public Properties

    // region Private Properties

    @Expose
    private JsonElement blocks;

    @Expose
    private String theme;

    @Expose
    @SerializedName("title")
    private String blockPageTitle;

    @Expose
    private PresentationStyle presentationStyle;

    private HandlerFragment fragment;

    // endregion Private Properties

    // endregion Properties

    // region Constructor

    public BlockPageHandler() {
        type = HandlerType.BlockPage;
        handlerName = JSON_VALUE;
        // The style starts as DEFAULT, so a page whose JSON gives no style opens in the fullscreen
        // activity.
        presentationStyle = PresentationStyle.DEFAULT;
    }

    // endregion Constructor

    // region Accessors

    public final String getBlockPageTitle() {
        return blockPageTitle;
    }

    public final void setBlockPageTitle(String blockPageTitle) {
        this.blockPageTitle = blockPageTitle;
    }

    public final JsonElement getBlocks() {
        return blocks;
    }

    public final void setBlocks(JsonElement blocks) {
        this.blocks = blocks;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new BlockPageFragment(this);
        }

        return fragment;
    }

    public final PresentationStyle getPresentationStyle() {
        return presentationStyle;
    }

    public final void setPresentationStyle(PresentationStyle presentationStyle) {
        this.presentationStyle = presentationStyle;
    }

    @Override
    public Bundle getProps() {
        Bundle props = super.getProps();

        // The provider is looked up by this handler's provider id. A token is sent only when a
        // provider exists and allows the feed URI; otherwise the accessToken prop is null.
        AuthProvider authProvider = ComponentRegistry.Companion.getSettings().getAuthProviders().getAuthManager().getProvider(authProviderId);

        String accessToken = authProvider == null
            || !authProvider.isAllowedUri(feedUri)
            ? null
            : authProvider.getAuthorizationHeader();

        props.putString("accessToken", accessToken);
        // The handler's own JSON from toJson goes to the page as a single data string.
        props.putString("data", toJson());

        // Gson serializes the enum to a JSON string primitive, so getAsString yields the name Gson
        // uses for the constant rather than its Java name() when the two differ.
        JsonElement presentationStyleJson = (new GsonBuilder()).create().toJsonTree(this.presentationStyle);
        props.putString("presentationStyle", presentationStyleJson.getAsString());
        props.putString("theme", theme);

        JsonElement topBarStyleJson = (new GsonBuilder()).create().toJsonTree(super.topBarStyle);
        props.putString("topBarStyle", topBarStyleJson.getAsString());

        return props;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        // MODAL opens the page in ModalBlockPageActivity; any other style uses the fullscreen
        // activity.
        return presentationStyle == PresentationStyle.MODAL
            ? ModalBlockPageActivity.class
            : FullscreenFragmentActivity.class;
    }

    public final String getTheme() {
        return theme;
    }

    public final void setTheme(String theme) {
        this.theme = theme;
    }

    // endregion Accessors

    // region Methods

    // region Protected Methods

    @Override
    protected void onAuthRefreshSucceeded(boolean loggedIn) {
        // A refresh that ends logged out, after a refresh attempt and before any login attempt,
        // marks the data as not loaded and loads it again.
        if (!loggedIn
            && hasAttemptedAuthRefresh
            && !hasAttemptedAuthLogin
        ) {
            dataState = ActionHandler.DataState.NOT_LOADED;
            loadData();
        }

        // After a login, the apps favorites are refreshed, but only when the app instance has
        // favorites enabled.
        if (loggedIn) {
            ApplicationInstance applicationInstance = ApplicationInstance.getRootInstance();
            if (applicationInstance.isFavoritesEnabled()) {
                FavoritesHandler appsFavoritesHandler = FavoritesHandlerRegistry.Companion.getInstance().getHandler(FavoritesType.APPS);
                appsFavoritesHandler.refresh();
            }
        }
    }

    // endregion Protected Methods

    // region Public Methods

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // Fields are read in the order writeToParcel writes them: style name, theme, title, then
        // the blocks JSON.
        String presentationString = in.readString();

        // valueOf needs the Java constant name, which writeToParcel writes via name().
        this.presentationStyle = PresentationStyle.valueOf(presentationString);
        this.theme = in.readString();
        this.blockPageTitle = in.readString();

        try {
            Gson gson = (new GsonBuilder()).create();
            // If parsing throws, the exception is swallowed and blocks keeps its previous value.
            this.blocks = gson.fromJson(in.readString(), JsonElement.class);
        } catch (Exception ignored) {}
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        PresentationStyle style = this.presentationStyle;
        // A null style is written as DEFAULT so that readFromParcel's valueOf gets a constant
        // name.
        if (style == null || (style.name()) == null) {
            PresentationStyle defaultStyle = PresentationStyle.DEFAULT;
            style = defaultStyle;
        }

        out.writeString(style.name());
        out.writeString(this.theme);
        out.writeString(this.blockPageTitle);

        try {
            Gson gson = (new GsonBuilder()).create();
            // The blocks tree travels in the Parcel as a JSON string.
            out.writeString(gson.toJson(this.blocks));
        } catch (Exception ignored) {}
    }

    // endregion Public Methods

    // endregion Methods

    // region Nested Classes

    public static final class Companion {
        private Companion() {}

    }

    // endregion Nested Classes
}
