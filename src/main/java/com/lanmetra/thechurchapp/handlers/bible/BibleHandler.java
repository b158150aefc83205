/*
 * Describes the Bible destination, a handler whose reading-plan fields come from JSON through
 * Gson. Those fields go to the React Native "Bible" screen as props and survive Parcel round
 * trips. It builds a single BibleFragment lazily and keeps it until resetFragment clears it, and
 * it opens in the fullscreen fragment activity. Before navigating, it fills in a missing auth
 * provider id from the default provider of the auth manager.
 */
package com.lanmetra.thechurchapp.handlers.bible;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler;
import com.lanmetra.util.ComponentRegistry;

public final class BibleHandler extends ReactNativeHandler {

    // region Properties

    // region Public Properties

    public static final String JSON_VALUE = "bible";

    @SuppressWarnings("unused") public static final Companion
        Companion = new Companion();

    // endregion Public Properties

    // region Private Properties

    private HandlerFragment fragment;

    /**
     * The four reading-plan fields are read from JSON under snake_case keys and handed to the
     * React Native side under camelCase keys in getProps. The Parcel methods write and read them
     * in this same order.
     */
    @Expose
    @SerializedName("reading_plan_id")
    private String readingPlanId;

    @Expose
    @SerializedName("reading_plan_url")
    private String readingPlanUrl;

    @Expose
    @SerializedName("reading_plan_start_date")
    private String readingPlanStartDate;

    @Expose
    @SerializedName("reading_plan_title")
    private String readingPlanTitle;

    // endregion Private Properties

    // endregion Properties

    // region Constructor

    public BibleHandler() {
        type = HandlerType.Bible;
        handlerName = JSON_VALUE;
        // BibleFragment checks for this style and then clears the top bar background and tint.
        topBarStyle = HeaderStyle.TRANSPARENT;
    }

    // endregion Constructor

    // region Methods

    // region Public Methods

    @Override
    public HandlerFragment getFragment() {
        // The fragment is built once and reused; resetFragment sets it back to null so the next
        // call makes a new one.
        if (fragment == null) {
            fragment = new BibleFragment(this);
        }

        return fragment;
    }

    @Override
    public Bundle getProps() {
        Bundle props = super.getProps();

        // Null fields are stored as null values, so all four keys are present in the props either
        // way.
        props.putString("readingPlanId", readingPlanId);
        props.putString("readingPlanUrl", readingPlanUrl);
        props.putString("readingPlanStartDate", readingPlanStartDate);
        props.putString("readingPlanTitle", readingPlanTitle);

        return props;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return FullscreenFragmentActivity.class;
    }

    @Override
    public void navigate(Context context, int messageResId, int flags) {
        // An id that is already set is kept. Otherwise the default provider's id is used, and the
        // id stays null when there is no default provider.
        if (authProviderId == null) {
            AuthManager authManager = ComponentRegistry.Companion.getSettings().getAuthProviders().getAuthManager();
            AuthProvider provider = authManager.getDefaultProvider();
            authProviderId = provider == null ? null : provider.authProviderId;
        }

        super.navigate(context, messageResId, flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // These must read the strings in the order writeToParcel writes them, after the parent has
        // read its own fields.
        readingPlanId = in.readString();
        readingPlanUrl = in.readString();
        readingPlanStartDate = in.readString();
        readingPlanTitle = in.readString();
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(readingPlanId);
        out.writeString(readingPlanUrl);
        out.writeString(readingPlanStartDate);
        out.writeString(readingPlanTitle);
    }

    // endregion Public Methods

    // endregion Methods

    // region Nested Classes

    public static final class Companion {
        private Companion() {}
    }

    // endregion Nested Classes
}
