/*
 * Builds screen handlers and sends them to their host activity. CreateHandler turns a handler name
 * from JSON, or a name plus a feed URL, into the matching subclass. It picks the class by the
 * name's first word, or PDFHandler when the URL path ends in .pdf, then stores the full trimmed
 * name and feed URI. navigate starts the intent from getIntent, which carries the handler itself,
 * any modifier word and the extras map. createParceledHandler expects the parcel to start with the
 * name and URL strings, then lets readFromParcel consume the rest, which must match writeToParcel
 * field for field.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.ApplicationStructure;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.auth.AuthBrowserHandler;
import com.lanmetra.thechurchapp.auth.AuthLoginHandler;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.bible.BibleHandler;
import com.lanmetra.thechurchapp.handlers.blockPage.BlockPageHandler;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.chat.ChatHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.thechurchapp.handlers.eventDetail.EventDetailHandler;
import com.lanmetra.thechurchapp.handlers.feedback.FeedbackHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxDetailHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxHandler;
import com.lanmetra.thechurchapp.handlers.location.LocationsHandler;
import com.lanmetra.thechurchapp.handlers.more.MoreHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteListHandler;
import com.lanmetra.thechurchapp.handlers.pdf.PDFHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.reader.ReaderHandler;
import com.lanmetra.thechurchapp.handlers.rss.RssHandler;
import com.lanmetra.thechurchapp.handlers.settings.SettingsHandler;
import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;
import com.lanmetra.thechurchapp.handlers.subtabs.SubtabsHandler;
import com.lanmetra.thechurchapp.handlers.system.EmailHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.thechurchapp.handlers.table.CarouselTableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaDownloadsHandler;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An ActionHandler that shows a screen: it knows its fragment and the activity that hosts it, and
 * is handed to that activity as a Parcelable extra of the intent.
 */
public class NavigationHandler extends ActionHandler implements Parcelable, Cloneable {

    public static final String TAG = "NavigationHandler";

    /** The intent extra (and saved state key) that carries the handler to its host activity. */
    public static final String KEY_HANDLER_PARCEL = "keyHandlerParcel";

    /** The intent extras read by AppUtil.getAssociatedInstance and AppUtil.isAssociatedWithChat. */
    public static final String EXTRA_ASSOCIATED_APPKEY = "associated_appkey";
    public static final String EXTRA_ASSOCIATED_CHAT = "associated_chat";

    /**
     * Carries the text after the first space of handlerName, added by getIntent; for example
     * "internalBrowser hidenavbar" puts "hidenavbar" here.
     */
    public static final String EXTRA_MODIFIER = "modifier";

    /**
     * Shared with subclasses; it rebuilds the concrete class from the parceled handler name, not
     * from this class.
     */
    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandlerCreator();

    /**
     * The handlers to show when the screen of this handler is closed; the last one is shown.
     */
    public static class BackNavigation extends ArrayList<ActionHandler> {

        public NavigationHandler getLastNavigationHandler() {
            // Scans from the end, so any actions after the last navigation handler are skipped;
            // returns null for an empty list or one with no NavigationHandler.
            for (int i = size() - 1; i >= 0; i--) {
                if (get(i) instanceof NavigationHandler) {
                    return (NavigationHandler) get(i);
                }
            }
            return null;
        }
    }

    /**
     * The "nohandler" name sets NoHandler, and forceExternal turns InternalBrowser into
     * ExternalBrowser; other values come from elsewhere.
     */
    public HandlerType type = HandlerType.Undefined;

    @Expose
    public Header header;

    @Expose
    public HeaderStyle topBarStyle = HeaderStyle.DEFAULT;

    /**
     * Only its last NavigationHandler survives parceling, because readFromParcel rebuilds it as a
     * one-element list.
     */
    @Expose
    public BackNavigation backNavigation;

    /**
     * Copied into the intent as string extras by getIntent and written to the parcel as a count
     * followed by key/value pairs; setExtra skips blank keys and values.
     */
    public HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * Changed only by setShortUrl, and only for a well-formed URL.
     */
    protected URL shortUrl;

    private String title;

    public NavigationHandler() {
    }

    // -------------- FACTORY -------------- //

    public static NavigationHandler CreateHandler(JsonObject json) {
        String handlerStr = StringUtils.getString(json, JSON_KEY_HANDLER);
        // A JSON object without a handler key yields null, so callers must handle a missing
        // handler.
        if (handlerStr == null) {
            return null;
        }

        // table-like handlers are chosen by their style
        if (TableHandler.JSON_VALUE.equals(handlerStr.trim())) {
            // When the trimmed name equals TableHandler.JSON_VALUE, the whole JSON object goes to
            // TableHandler's own factory instead of the name/URL path below.
            return TableHandler.CreateHandler(json);
        }

        return CreateHandler(handlerStr, StringUtils.getString(json, JSON_KEY_URL));
    }

    public static NavigationHandler CreateHandler(String handlerStr, String url) {
        // A null URL string gives a null feed URI; any other string is trimmed before Uri.parse.
        return CreateHandler(handlerStr, url != null ? Uri.parse(url.trim()) : null);
    }

    public static NavigationHandler CreateHandler(String handlerStr, URL url) {
        // toExternalForm turns the java.net.URL back into text so it can be reparsed as an android
        // Uri.
        return CreateHandler(handlerStr, url != null ? Uri.parse(url.toExternalForm()) : null);
    }

    /**
     * Creates the handler for a handler name of the structure (e.g. "list", "detail", "audio 2").
     *
     * @return the handler, or null when the name is unknown
     */
    public static NavigationHandler CreateHandler(String handlerStr, Uri feedUri) {
        if (handlerStr == null) {
            return null;
        }

        String name = handlerStr.trim();
        // A feed path ending in .pdf wins over the name. For example, "list" with a path ending in
        // guide.PDF yields a PDFHandler, since the check lower-cases the path. Otherwise only the
        // first word picks the class, so "audio 2" maps through "audio".
        NavigationHandler handler = isPDF(feedUri) ? new PDFHandler() : createHandlerForName(getHandlerModifier(name)[0]);
        if (handler == null) {
            return null;
        }

        // The full trimmed name, modifier included, is kept so getIntent can split the modifier
        // off again.
        handler.handlerName = name;
        handler.feedUri = feedUri;
        return handler;
    }

    private static NavigationHandler createHandlerForName(String name) {
        // Names match exactly and case-sensitively; an unknown first word returns null, and
        // CreateHandler passes that null on.
        switch (name) {
            case "home":
                return new ApplicationStructure();
            case "app":
                return new AppHandler();
            case "list":
            case "grid":
            case "rows":
            case "stacked":
            case "plain":
            case "grouped":
                return new TableHandler();
            case "carousel":
            case "table":
                return new CarouselTableHandler();
            case "reader":
                return new ReaderHandler();
            case "subtabs":
                return new SubtabsHandler();
            case "detail":
                return new MediaDetailHandler();
            case "eventDetail":
                return new EventDetailHandler();
            case "locations":
                return new LocationsHandler();
            case "more":
                return new MoreHandler();
            case "appDetail":
            case "churchDetail":
                return new AppDetailHandler();
            case "rss":
            case "atom":
                return new RssHandler();
            case "browser":
                return new BrowserHandler();
            case "internalBrowser":
                return new InternalBrowserHandler();
            case "externalBrowser":
                return new ExternalBrowserHandler();
            case "pdf":
                return new PDFHandler();
            case "audio":
                return new PlaylistHandler(HandlerType.PlayAudio);
            case "video":
                return new PlaylistHandler(HandlerType.PlayVideo);
            case "mediaDownloads":
                return new MediaDownloadsHandler();
            case "email":
                return new EmailHandler();
            case "phone":
            case "call":
                return new PhoneHandler();
            case "defaultShare":
            case "htmlShare":
                return new ShareHandler(null);
            case "feedback":
                return new FeedbackHandler();
            case "inbox":
                return new InboxHandler();
            case "inboxDetail":
                return new InboxDetailHandler();
            case "settings":
                return new SettingsHandler();
            case "chat":
                return new ChatHandler();
            case "bible":
                return new BibleHandler();
            case "blockPage":
                return new BlockPageHandler();
            case "authLogin":
                return new AuthLoginHandler();
            case "authBrowser":
                return new AuthBrowserHandler();
            case "note":
                return new NoteHandler();
            case "notes":
                return new NoteListHandler();
            case "nohandler": {
                // "nohandler" still yields a handler, a plain NavigationHandler marked NoHandler,
                // unlike an unknown name which yields null.
                NavigationHandler noHandler = new NavigationHandler();
                noHandler.type = HandlerType.NoHandler;
                return noHandler;
            }
            default:
                return null;
        }
    }

    /**
     * Splits a handler string into the handler and its modifier ("internalBrowser hidenavbar").
     */
    private static String[] getHandlerModifier(String resolve) {
        String[] toReturn;
        // Null or empty input gives a one-element array holding "", which matches no handler name.
        if (resolve == null || resolve.equals("")) {
            toReturn = new String[]{""};
        } else {
            int index = resolve.indexOf(" ");
            // Splits at the first space only, and only when text follows it. For "internalBrowser
            // hidenavbar" the index is 15 and the length 26, giving the two words; "a b c" gives
            // "a" and "b c"; a leading or trailing space gives no split.
            if ((index > 0) && (resolve.length() > index + 1)) {
                toReturn = new String[]{resolve.substring(0, index), resolve.substring(index + 1)};
            } else {
                toReturn = new String[]{resolve};
            }
        }

        return toReturn;
    }

    public static boolean isPDF(Uri uri) {
        String path = uri != null ? uri.getPath() : null;
        // Lower-casing with Locale.US keeps the check independent of the device locale, and only
        // the path is tested, so a query after ".pdf" still counts.
        return path != null && path.toLowerCase(Locale.US).endsWith(".pdf");
    }

    // -------------- NAVIGATION -------------- //

    public static void navigate(String handlerStr, String url, Context context) {
        // Does nothing when the name is unknown, because the created handler is then null.
        navigate(CreateHandler(handlerStr, url), context);
    }

    public static void navigate(NavigationHandler handler, Context context) {
        if (handler != null) {
            handler.navigate(context);
        }
    }

    /**
     * Navigates the first navigation handler among the actions of a row.
     */
    public static void navigate(TableRow row, Context context) {
        // Only the first NavigationHandler among the row's actions is navigated; other action
        // types are skipped, and a row without one does nothing.
        if (row != null && row.getActions() != null) {
            for (ActionHandler action : row.getActions()) {
                if (action instanceof NavigationHandler) {
                    ((NavigationHandler) action).navigate(context);
                    return;
                }
            }
        }
    }

    public static void navigateOrShowError(NavigationHandler handler, Context context) {
        navigateOrShowError(handler, context, R.string.error_content_is_unavailable, 0);
    }

    public static void navigateOrShowError(NavigationHandler handler, Context context, int errorMessageResId, int flags) {
        if (handler != null) {
            handler.navigate(context, errorMessageResId, flags);
        } else {
            // A null handler only shows the toast, and only when there is a context and a non-zero
            // message id.
            showError(context, errorMessageResId);
        }
    }

    /**
     * Static helper method for loading a new handler; failures are shown as a toast and logged
     *
     * @param tag The calling class
     * @param handler The handler to load
     * @param context The current context
     */
    public static void loadHandler(String tag, NavigationHandler handler, Context context) {
        if (handler == null) {
            // A null handler is logged and then still passed on, so the user also sees the error
            // toast.
            Log.e(tag, "Handler is null");
        }
        navigateOrShowError(handler, context);
    }

    private static void showError(Context context, int errorMessageResId) {
        // A message id of 0 means no toast, which lets callers turn the error off.
        if (context != null && errorMessageResId != 0) {
            AppUtil.showToast(context, context.getString(errorMessageResId));
        }
    }

    public void navigate(Context context) {
        navigate(context, R.string.error_content_is_unavailable, 0);
    }

    /**
     * Shows the screen of this handler: starts the intent of getIntent(Context).
     *
     * @param context the context to start from
     * @param errorMessageResId the message shown when there is nothing to start, or 0
     * @param flags intent flags added to the intent
     */
    public void navigate(Context context, int errorMessageResId, int flags) {
        Intent intent = getIntent(context);
        // getIntent in this class never returns null; the check covers overrides that do.
        if (intent == null) {
            showError(context, errorMessageResId);
            return;
        }

        intent.addFlags(flags);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK; it is added on top of the caller's flags.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return the intent that opens the target activity with this handler as its "keyHandlerParcel" extra
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, getTargetActivityClass());
        // The handler itself is the payload, so anything the host needs from it must survive
        // writeToParcel and createParceledHandler.
        intent.putExtra(KEY_HANDLER_PARCEL, (Parcelable) this);

        // The modifier is parsed from the stored name each time instead of being kept separately.
        String[] modifierParse = getHandlerModifier(handlerName);
        if (modifierParse.length > 1) {
            intent.putExtra(EXTRA_MODIFIER, modifierParse[1]);
        }

        // Extras are added last, so an extras entry with the key "modifier" overwrites the parsed
        // modifier.
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }

        return intent;
    }

    public Class<?> getTargetActivityClass() {
        return FragmentHostActivity.class;
    }

    /**
     * @return the fragment that shows this handler, or null when it has no screen of its own
     */
    public HandlerFragment getFragment() {
        // Null by default, in which case loadDataFailed and onParseCompleted skip their fragment
        // steps.
        return null;
    }

    public void resetFragment() {
    }

    // -------------- ACTION ITEMS -------------- //

    public boolean supportsActionItem(int itemId) {
        return false;
    }

    public void onActionItemClicked(int itemId) {
    }

    // -------------- DATA -------------- //

    @Override
    public void loadDataFailed(LoadError errorType) {
        super.loadDataFailed(errorType);

        // Passes the error to the fragment, if any, after the base class has handled it.
        HandlerFragment fragment = getFragment();
        if (fragment != null) {
            fragment.showError(errorType);
        }
    }

    @Override
    protected void onParseCompleted() {
        super.onParseCompleted();

        HandlerFragment fragment = getFragment();
        // Content is initialized only once the fragment has a view; before that, nothing happens
        // here.
        if (fragment != null && fragment.getView() != null) {
            fragment.initializeContent();
        }
    }

    public NavigationHandler copy() {
        NavigationHandler copy;
        try {
            // clone is shallow, so header, backNavigation and shortUrl stay shared with the
            // original. extras is replaced below so that setExtra on the copy leaves the original
            // alone. Because of Cloneable, the exception is not expected and is rethrown
            // unchecked.
            copy = (NavigationHandler) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.extras = new HashMap<String, String>(extras);
        // Empty in this class; an override can drop the fragment reference that the shallow clone
        // copied.
        copy.resetFragment();
        // a copy is a new route to the same feed: it loads its own data where it is shown (the older copy is a new handler)
        copy.dataState = DataState.NOT_LOADED;
        return copy;
    }

    public void forceExternal() {
        // Only the InternalBrowser type changes; any other type is left as it is.
        if (type == HandlerType.InternalBrowser) {
            type = HandlerType.ExternalBrowser;
        }
    }

    public Header.HeaderStyle getHeaderStyle() {
        // A missing header gives NONE, not null.
        return header != null ? header.getStyle() : Header.HeaderStyle.NONE;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtra(String key, String value) {
        // Both strings are trimmed and entries that end up blank are skipped, while a repeated key
        // replaces the earlier value; a null key or value throws NullPointerException at trim.
        key = key.trim();
        value = value.trim();
        if (!"".equals(key) && !"".equals(value)) {
            extras.put(key, value);
        }
    }

    /**
     * Has the screen of this handler themed and associated with the root app.
     */
    public void setExtraWithRootAppAssociation() {
        ApplicationInstance rootInstance = ApplicationInstance.getRootInstance();
        // Nothing is added when there is no root instance or it has no app key.
        if (rootInstance != null && rootInstance.getAppKey() != null) {
            setExtra(EXTRA_ASSOCIATED_APPKEY, rootInstance.getAppKey());
        }
    }

    public void setExtraWithChatAssociation() {
        setExtra(EXTRA_ASSOCIATED_CHAT, "true");
    }

    public void setShortUrl(String url) {
        try {
            // Null or blank input leaves shortUrl as it was, and so does a malformed URL, which is
            // only logged.
            if (url != null && url.trim().length() > 0) {
                shortUrl = new URL(url.trim());
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        }
    }

    public URL getShortUrl() {
        return shortUrl;
    }

    @Override
    public String toString() {
        // Falls back to "undefined" when no name is set.
        return handlerName != null ? handlerName : "undefined";
    }

    // -------------- PARCEL -------------- //

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, in the order readFromParcel reads it: style name,
        // extras count, key/value pairs, then the last back handler.
        dest.writeString(topBarStyle != null ? topBarStyle.name() : null);
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            dest.writeString(extra.getKey());
            dest.writeString(extra.getValue());
        }
        // Only the last NavigationHandler of backNavigation is written, and it is parceled in turn
        // through CREATOR, so earlier entries and other action types are dropped.
        dest.writeParcelable(backNavigation != null ? backNavigation.getLastNavigationHandler() : null, flags);
    }

    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        String style = src.readString();
        // A null string restores null, not DEFAULT; valueOf throws for a name that HeaderStyle
        // does not have.
        topBarStyle = style != null ? HeaderStyle.valueOf(style) : null;
        extras = new HashMap<String, String>();
        for (int count = src.readInt(); count > 0; count--) {
            // Reads count pairs; the key is read before the value because Java evaluates arguments
            // left to right.
            extras.put(src.readString(), src.readString());
        }
        // The back handler comes through CREATOR, which picks its concrete class from its own
        // parceled name.
        NavigationHandler back = src.readParcelable(NavigationHandler.class.getClassLoader());
        backNavigation = null;
        if (back != null) {
            backNavigation = new BackNavigation();
            backNavigation.add(back);
        }
    }

    /**
     * Creates a NavigationHandler of the class its handler name stands for and sets it up with the parcel's content.
     */
    public static NavigationHandler createParceledHandler(Parcel in) {
        String handlerStr = in.readString();
        String urlStr = in.readString();
        Uri url = urlStr != null ? Uri.parse(urlStr) : null;

        NavigationHandler handler = CreateHandler(handlerStr, url);
        // An unknown name still yields a plain NavigationHandler with that name and URL, so the
        // rest of the parcel is read in the same order.
        if (handler == null) {
            handler = new NavigationHandler();
            handler.handlerName = handlerStr;
            handler.feedUri = url;
        }

        // readFromParcel runs on the concrete class chosen above, so a subclass override can read
        // its own fields after the base ones.
        handler.readFromParcel(in);
        return handler;
    }

    /**
     * Creator for this class and its subclasses.
     */
    public static class NavigationHandlerCreator implements Parcelable.Creator<NavigationHandler> {

        public NavigationHandler createFromParcel(Parcel in) {
            return createParceledHandler(in);
        }

        public NavigationHandler[] newArray(int size) {
            return new NavigationHandler[size];
        }
    }
}
