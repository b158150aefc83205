/*
 * Describes a web destination that opens either inside the app or in another app, depending on its
 * style. Internal style builds one BrowserFragment lazily and targets BrowserActivity. External
 * style creates no fragment; it navigates with a view intent for the content URI and shows a toast
 * when nothing can handle it. The nested types model callback requests from JSON. State crosses a
 * Parcel as the URI, the style, the controls flag and the handler's full JSON.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.util.List;

public class BrowserHandler extends NavigationHandler {

    private static final String TAG = "BrowserHandler";

    public static final Parcelable.Creator<NavigationHandler>
        CREATOR = new NavigationHandlerCreator();

    public static final String JSON_VALUE = "browser";

    public static final String CALLBACK_SCHEME = "browser";

    public static final String CALLBACK_HOST = "callback";

    public enum BrowserStyle {
        @SerializedName("internal")
        Internal,
        @SerializedName("external")
        External
    }

    /**
     * The subclasses override this to return the feed URI, and the methods here call it instead of
     * reading the field directly.
     */
    public Uri getContentUri() {
        return contentUri;
    }

    public static class RequestItem {
        public enum RequestId {
            @SerializedName("none")
            NONE,
            @SerializedName("currentLocation")
            CURRENT_LOCATION,
            @SerializedName("unknown")
            UNKNOWN

        }

        public enum MethodType {
            @SerializedName("none")
            NONE,
            @SerializedName("get")
            GET,
            @SerializedName("unknown")
            UNKNOWN
        }

        @Expose
        public RequestId id;

        @Expose
        public MethodType method;

        @Expose
        public CallbackMethod callback;
    }

    public static class CallbackMethod {
        @Expose
        public String name;

        @Expose
        public List<CallbackArg> args;
    }

    public static class CallbackArg {
        public enum ArgName {
            @SerializedName("none")
            NONE,
            @SerializedName("error")
            ERROR,
            @SerializedName("lat")
            LAT,
            @SerializedName("lng")
            LNG,
            @SerializedName("unknown")
            UNKNOWN
        }

        public enum ArgType {
            @SerializedName("none")
            NONE,
            @SerializedName("double")
            DOUBLE,
            @SerializedName("string")
            STRING,
            @SerializedName("unknown")
            UNKNOWN
        }

        @Expose
        public ArgName name;

        @Expose
        public ArgType type;
    }

    /**
     * The root of the callback JSON is a list of requests, each with an id, a method and a
     * callback whose arguments carry a name and a type.
     */
    public static class CallbackContent {
        @Expose
        public List<RequestItem> requests;
    }

    @Expose
    protected BrowserStyle style;

    @Expose(serialize = false)
    @SerializedName("actionSheet")
    public SharingData sharingData = null;

    @Expose
    @SerializedName("contentUrl")
    public Uri contentUri;

    @Expose
    public boolean showBrowserControls;

    protected HandlerFragment fragment = null;

    public BrowserHandler() {
        // The style stays internal unless JSON, a Parcel or a subclass constructor sets another
        // one.
        style = BrowserStyle.Internal;
    }

    @Override
    public HandlerFragment getFragment() {
        // Only internal style creates a fragment; for external style this returns whatever
        // setFragment stored, which is null by default.
        if (fragment == null && style == BrowserStyle.Internal) {
            fragment = new BrowserFragment(this);
        }

        return fragment;
    }

    @Override
    public Intent getIntent(Context context) {
        // External style builds a new-task ACTION_VIEW intent for the content URI after
        // NetUtil.ensureScheme, or returns null when there is no URI. Internal style falls through
        // to the parent's intent.
        if (style == BrowserStyle.External) {
            if (getContentUri() == null) {
                return null;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(NetUtil.ensureScheme(getContentUri()));
            return intent;
        }

        return super.getIntent(context);
    }

    @Override protected Uri getRequestUri() {
        // The content URI takes priority, and the parent's request URI applies only when there is
        // none.
        Uri uri = getContentUri();
        if (uri == null) {
            uri = super.getRequestUri();
        }

        return uri;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        if (style == BrowserStyle.Internal) {
            return BrowserActivity.class;
        } else {
            return super.getTargetActivityClass();
        }
    }

    @Override
    public boolean loadData() {
        // With a content URI there is nothing to download, so the state is marked complete at
        // once. An existing fragment then shows loading and, when attached to an activity,
        // initializes its content. Without a content URI the parent's loading runs.
        if (getContentUri() != null) {
            dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE;

            if (fragment != null) {
                fragment.showLoading();
                if (fragment.getActivity() != null) {
                    fragment.initializeContent();
                }
            }

            return true;
        } else {
            return super.loadData();
        }
    }

    @Override
    public void navigate(Context context, int errorMessageResId, int flags) {
        // External navigation starts the intent with the caller's flags only when some activity
        // resolves it. A null intent or no match shows the error message as a toast instead.
        if (style == BrowserStyle.External) {
            Intent intent = getIntent(context);
            boolean canResolve = false;
            if (intent != null) {
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.addFlags(flags);
                    context.startActivity(intent);
                    canResolve = true;
                }
            }
            if (!canResolve) {
                AppUtil.showToast(context, context.getString(errorMessageResId));
            }
        } else {
            super.navigate(context, errorMessageResId, flags);
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads follow writeToParcel's order: the URI string, the style name, the controls flag as
        // an int, then the JSON passed to safeParseJson.
        contentUri = StringUtils.parseUri(TAG, in.readString());
        // Enum.valueOf needs the Java constant name written by name(), not the JSON name.
        style = Enum.valueOf(BrowserStyle.class, in.readString());
        showBrowserControls = in.readInt() > 0;
        safeParseJson(in.readString());
    }

    @Override
    public void resetFragment() {
        this.fragment = null;
    }

    /**
     * Lets a caller supply the fragment that getFragment returns and that loadData updates.
     */
    public void setFragment(HandlerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A missing URI is written as a null string, which parseUri receives on reading.
        dest.writeString(contentUri != null ? contentUri.toString() : null);
        dest.writeString(style.name());
        dest.writeInt(showBrowserControls ? 1 : 0);
        dest.writeString(toJson());
    }
}
