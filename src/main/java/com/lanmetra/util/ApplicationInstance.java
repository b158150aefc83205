/*
 * Represents one app in a stack of app instances and drives its loading. load fetches the states
 * feed for a current sub-app and then the setup feed. When setup succeeds, the code parses
 * constants, display options, triggers, user and auth providers, then requests the root app's
 * session feed and this app's structure feed. Stack queries are static and delegate to the
 * instance stack held by ComponentRegistry, while session data such as the guest token and session
 * URL is always read from the root instance. handleSetupCallError retries setup auth failures,
 * either by calling setup again on the root or by refreshing the root session and letting the
 * session callback rerun setup through the needsToRefreshSetup flag. Results reach the caller
 * through an ApplicationLoadListener, which is also set as the local cache's delegate.
 */
package com.lanmetra.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.ApplicationStructure;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.StructureParser;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.ApplicationLoadListener;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ConnectionBarData;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ResourceRequestData;
import com.lanmetra.thechurchapp.dataObjects.SessionConstants;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.LoadState;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.thechurchapp.handlers.user.AppUserHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.Header2;
import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.trigger.TriggerKey;
import com.lanmetra.util.trigger.TriggerManager;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the setup, session and structure data of one app in the stack of apps a user is viewing.
 */
public class ApplicationInstance extends AppHandler {
    /**
     * Keys of the setup JSON and its constants; cache_manifest is an object whose url and hash
     * entries are handed to the local cache.
     */
    private static final String KEY_CHAT_URL = "chat_url";
    private static final String KEY_AUTH_PROVIDERS = "auth_providers";
    private static final String KEY_MANIFEST = "cache_manifest";
    private static final String KEY_MANIFEST_HASH = "hash";
    private static final String KEY_MANIFEST_URL = "url";

    /**
     * Constant key for the push token endpoint, read by getPushTokenUrl only when notifications
     * are switched on.
     */
    public static final String KEY_PUSH_TOKEN_URL = "push_token_url";

    /**
     * Upper bound checked in handleSetupCallError. With repeated bundled-token failures on the
     * root the count goes 0, 1, 2, 3, so the first call plus three retries are made before the
     * failure reaches the listener.
     */
    private static final int MAX_TOKEN_REFRESH_ATTEMPT_COUNT = 3;

    /**
     * parseJsonData rejects a setup whose parsed constants lack structure_url, because
     * downloadStructureFeed loads from that URL.
     */
    private static final String KEY_STRUCTURE_URL = "structure_url";
    private static final String KEY_DISPLAYOPTIONS = "displayOptions";
    private static final String KEY_TRIGGERS = "triggers";
    private static final String KEY_APP_USER = "app_user";

    /**
     * Replaced wholesale by each successful setup parse through parseConstants.
     */
    protected HashMap<String, String> constants;

    private AuthManager authManager = null;
    private ApplicationStructure structure = null;
    private TriggerManager triggerManager = null;

    /**
     * State for the connection bar, updated as a whole by showConnectionBar.
     */
    public ConnectionBarData connectionBarData = new ConnectionBarData();

    private LocalCache localCache;
    private static final String TAG = "ApplicationInstance";

    public boolean appMenuCurrent;

    /**
     * Checked on the root instance by dispatchTriggers; while it is set the cast button is not
     * shown.
     */
    public ShowcaseContentHandler activeShowcaseHandler = null;

    /**
     * Filled from the setup displayOptions object, then given palettes and validated. Container
     * apps have both bars turned off before setup is requested.
     */
    public DisplayOptions displayOptions = new DisplayOptions();

    /**
     * Parsed from the session feed. Getters such as getGuestToken and getSessionId read only the
     * root instance's copy, and the setup flow calls downloadSessionFeed only on the root.
     */
    public SessionConstants sessionConstants = null;

    /**
     * True if the setup call fails with an auth error from within a sub-app and we need to refresh the guest token. Used so we can make the setup call once the reauth process is complete.
     */
    private boolean needsToRefreshSetup = false;
    /**
     * Counts how many times we've made a token refresh attempt.
     */
    private int tokenRefreshAttemptCount = 0;

    /**
     * Keeps track of the guest token when we make the setup call. Depending on the outcome of setup call, we will decide whether to reset the guest token.
     */
    private String guestTokenPriorToSetupCall = null;

    /**
     * Static, so a single user handler is shared by every instance; any setup response containing
     * app_user replaces it.
     */
    private static AppUserHandler appUser;

    /**
     * Which token a failed setup call used: Bundle is the service key from ApiManager, Guest is
     * the root session's guest token.
     */
    public enum TokenSource {
        Bundle, Guest
    }

    /**
     * Starts with empty constants and its own auth and trigger managers; structure, session and
     * display data arrive only after load.
     */
    public ApplicationInstance(String appkey) {
        super();
        this.appKey = appkey;
        this.constants = new HashMap<String, String>();
        this.authManager = new AuthManager();
        this.triggerManager = new TriggerManager();
    }

    /**
     * No-op in this class; subclasses may override it.
     */
    public void setTabVisibility(final int visibility) {
    }

    //for overrides
    public boolean isChatEnabled() {
        // Chat counts as enabled whenever a chat_url constant exists, whatever its contents.
        return getChatUrl() != null;
    }

//*** chain of instances, from root to current
    public static void removeSavedAppStack() {
        // These static helpers delegate to the instance stack owned by ComponentRegistry, so every
        // instance sees the same stack.
        ComponentRegistry.INSTANCE.getInstanceStack().removeSavedAppStack();
    }

    public static void restoreSavedAppStack() {
        ComponentRegistry.INSTANCE.getInstanceStack().restoreSavedAppStack();
    }

    public static void saveStack() {
        ComponentRegistry.INSTANCE.getInstanceStack().saveStack();
    }

    public static void popTo(ApplicationInstance instance) {
        ComponentRegistry.INSTANCE.getInstanceStack().popTo(instance);
    }

    public static ApplicationInstance popInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().popInstance();
    }

    public static void setCurrentInstance(ApplicationInstance instance) {
        ComponentRegistry.INSTANCE.getInstanceStack().setCurrentInstance(instance);
    }

    //this is the top of of the instance stack
    public static ApplicationInstance getCurrentInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getCurrentInstance();
    }

    //the instance associated with the current activity, or else the current instance
    public static ApplicationInstance getInstanceForTheming() {
        // Prefers the instance tied to the current activity and falls back to the top of the
        // stack. It returns null when neither exists, and ensures palettes before returning so
        // callers can read them directly.
        ApplicationInstance instance = AppUtil.getAssociatedInstance(TheChurchApp.getCurrentActivity());
        if (instance == null) {
            instance = getCurrentInstance();
        }
        if (instance == null) {
            return null;
        }
        instance.getDisplayOptions().ensureColorPalettes();
        return instance;
    }

    public static ColorPalette getSideMenuThemePalette() {
        // Uses the current instance rather than the theming instance, so the app on top of the
        // stack decides the side menu palette.
        DisplayOptions displayOptions = getCurrentInstance().getDisplayOptions();
        displayOptions.ensureColorPalettes();
        return displayOptions.getPalette("theme");
    }

    public static ColorPalette getThemePalette() {
        // Reads the theme palette from the same instance getInstanceForTheming picks.
        ApplicationInstance instanceForTheming = getInstanceForTheming();
        instanceForTheming.displayOptions.ensureColorPalettes();
        return instanceForTheming.displayOptions.getPalette("theme");
    }

    //get the instance we just came from
    public static ApplicationInstance getPrevInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getPrevInstance();
    }

    //return the first instance in the chain of instances
    public static ApplicationInstance getHomeInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getHomeInstance();
    }

    //return the root instance (which is separate from the home instance)
    public static ApplicationInstance getRootInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getRootInstance();
    }

    public static ApplicationInstance getSearchProviderInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getSearchProviderInstance();
    }

    //returns instance if it exists, otherwise null
    public static ApplicationInstance getInstance(String appkey) {
        return ComponentRegistry.INSTANCE.getInstanceStack().getInstance(appkey);
    }

    //returns the instance, creating it if create is set; otherwise null if it doesn't exist
    public static ApplicationInstance getInstance(String appkey, boolean create) {
        // With create false, a missing key short-circuits to null; otherwise the result is
        // whatever the stack lookup returns for the key.
        if (!create && !hasInstanceForKey(appkey)) {
            return null;
        }
        return getInstance(appkey);
    }

    //returns true if an instance exists, false if not
    public static boolean hasInstanceForKey(String AppKey) {
        return ComponentRegistry.INSTANCE.getInstanceStack().hasInstanceForKey(AppKey);
    }

    //return the number of instances in the chain
    public static int getInstanceCount() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getInstanceCount();
    }

    public static ApplicationInstance getChatProviderInstance() {
        return ComponentRegistry.INSTANCE.getInstanceStack().getChatProviderInstance();
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public String getAppKey() {
        return appKey;
    }

    public HashMap<String, String> getConstants() {
        return constants;
    }

    public String getConstant(String key) {
        if (key == null) {
            return null;
        }
        // A stored constant wins. Only when it is absent does app_version fall back to a fixed
        // string; every other missing key yields null.
        if (constants != null && constants.get(key) != null) {
            return constants.get(key);
        } else {
            if (key.equals("app_version")) {
                return "5.11.0";
            }
        }
        return null;
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public ApplicationStructure getStructure() {
        // Lazily creates an empty structure, so callers never get null; hasStructure reads the
        // field directly and is therefore also true after this call.
        if (structure == null) {
            structure = new ApplicationStructure();
        }
        return structure;
    }

    protected String getSetupUrl() {
        return ApiManager.getInstance().getSetupUrl(appKey);
    }

    /**
     * Always uses the session url of the root application.
     */
    protected String getSessionUrl() {
        // Sub-apps thus use the root's session_url; this requires a root instance to exist.
        ApplicationInstance rootInstance = getRootInstance();
        return rootInstance.constants.get("session_url");
    }

    public String getStructureUrl() {
        if (getConstants() != null) {
            return getConstants().get(KEY_STRUCTURE_URL);
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        String title = getConstant("title");
        // Only the root gets the fixed fallback title when its title constant is blank; a sub-app
        // returns the constant as is, possibly null.
        if (!StringUtils.isNotBlank(title) && this == getRootInstance()) {
            title = "Example App";
        }
        return title;
    }

    public TriggerManager getTriggerManager() {
        return triggerManager;
    }

    public String getAppStatesUrl(String appkey) {
        // A blank key returns null before the template is read.
        if (StringUtils.isNotBlank(appkey) == false) {
            return null;
        }

        String url = getConstant("app_states_template_url");
        if (StringUtils.isNotBlank(url)) {
            // For example, a template ending in states/{appkey} with key abc becomes states/ABC; a
            // missing or blank template is returned unchanged.
            url = url.replace("{appkey}", appkey.toUpperCase());
        }

        return url;
    }

    public AppUserHandler getAppUser() {
        // Created on first use and then shared by all instances through the static field.
        if (appUser == null) {
            appUser = new AppUserHandler();
        }

        return appUser;
    }

    public String getChatUrl() {
        return getConstant(KEY_CHAT_URL);
    }

    public String getFavoritesUrl() {
        return getConstant("favorites_url");
    }

    @Override
    public String getPushTokenUrl() {
        HashMap<String, String> constants = getConstants();
        // Only a value equal to the text "1" turns notifications on; any other value or a missing
        // key yields null.
        if ("1".equals(constants.get("feature_notifications"))) {
            return constants.get(KEY_PUSH_TOKEN_URL);
        }
        return null;
    }

    public int getTintColor() {
        String colorString = null;
        // Reads the brand palette's primary color. With no palette or a blank value the result is
        // 0, and a value such as #FF0000 parses through Color.parseColor to 0xFFFF0000.
        ColorPalette palette = displayOptions.getPalette("brand");
        if (palette != null) {
            colorString = palette.primary;
        }
        int color = 0;
        if (LangUtil.isNotBlank(colorString)) {
            color = Color.parseColor(colorString);
        }
        return color;
    }

    public void dispatchTriggers() {
        // Container apps skip cast, chat and menu registration and only dispatch triggers already
        // registered, such as those loaded from setup.
        if (isContainerApp() == false) {
            //if the APP uses the chromecast feature...dispatch this!
            if (CastUtil.isCastAvailable()) {
                // The cast button appears only when the cast state equals 2 and no showcase is
                // active on the root.
                if (CastUtil.getCastContext() != null &&
                        CastUtil.getCastContext().getCastState() == 2
                        && getRootInstance().activeShowcaseHandler == null) {
                    CastUtil.showCastButton();
                }
            }
            // Chat availability is taken from the chat provider instance, not from this app.
            if (getChatProviderInstance().isChatEnabled()) {
                this.getTriggerManager().registerTrigger(TriggerKey.CHAT, R.id.menuitem_chat);
            }

            this.getTriggerManager().registerTrigger(TriggerKey.KEBABMENU, R.id.overflow_button);

            // The favorites entry of the overflow menu is registered only for apps that can become
            // home.
            if (canBecomeHome()) {
                this.getTriggerManager().registerTrigger(TriggerKey.KEBABMENU_FAVORITES, R.id.overflow_button);
            }
        }

        // Dispatch targets the current activity, so the triggers run against whatever screen is in
        // front.
        this.getTriggerManager().dispatch(TheChurchApp.getCurrentActivity());
    }

    //returns true if the root app is a container app and we have an auth provider and a favorites url
    public boolean isFavoritesEnabled() {
        // All three must hold: the root is a container app, this app has a default auth provider,
        // and it has a favorites_url constant.
        return ComponentRegistry.INSTANCE.getInstanceStack().getRootInstance().isContainerApp()
                && getAuthManager().getDefaultProvider() != null
                && getFavoritesUrl() != null;
    }

    @Override
    public boolean isLaunchedFromNetworkApp() {
        //only sub-apps can have launched from anything
        if (getIsSubApp()) {
            // A sub-app counts as launched from a network app when there is no previous instance
            // or the previous one is not a container.
            if (getPrevInstance() == null || !getPrevInstance().isContainerApp()) {
                return true;
            }
        }

        return false;
    }

    public void downloadSessionFeed(final ApplicationLoadListener listener) {
        // The listener and this instance are captured for the callback, which may run after the
        // stack has changed.
        final ApplicationInstance app = this;

        FeedRequest request = new FeedRequest();
        // Session calls are POSTs that bypass caching, and they carry the same bearer header as
        // setup.
        request.cacheable = false;
        request.method = "POST";
        request.headers = app.getCustomHeadersForSetupAndSession();

        FeedListener feedListener = new FeedListener() {
            @Override
            public void FeedLoaded(String body, int statusCode, Map<String, String> headers, boolean isActive) {
                // Responses for an instance no longer in the stack are dropped without notifying
                // the listener.
                if (!hasInstanceForKey(app.appKey)) {
                    return;
                }
                app.localCache.setDelegate(listener);

                Exception ex = null;
                // An error status, an empty body or a parse failure each go to FeedLoadError;
                // sessionConstants keeps its old value in all three cases.
                if (HeaderRegistry.isErrorCode(statusCode)) {
                    ex = new Exception(String.format("Http status %d", statusCode));
                } else if (body == null) {
                    ex = new Exception("Feed empty");
                } else {
                    try {
                        app.sessionConstants = SessionConstants.fromJson(body);
                    } catch (Exception e) {
                        ex = e;
                    }
                }

                if (ex != null) {
                    FeedLoadError(ex);
                } else {
                    // handleSetupCallError sets this flag when a sub-app's setup fails on auth,
                    // and the fresh session now lets that setup be repeated. The flag is read from
                    // the current instance, not from this root.
                    if (ApplicationInstance.getCurrentInstance().needsToRefreshSetup) {
                        ApplicationInstance.getCurrentInstance().downloadSetupFeed(listener);
                    }
                    //refresh favorites once we have a session
                    final FavoritesHandler handler = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS);
                    // For a container root, the current app's key is queued as an app resource
                    // request ahead of the favorites refresh.
                    if (ApplicationInstance.getRootInstance().isContainerApp()) {
                        ResourceRequestData requestData = new ResourceRequestData();
                        requestData.type = "app";
                        requestData.resourceId = ApplicationInstance.getCurrentInstance().appKey;
                        handler.queueResourceRequest(requestData);
                    }
                    handler.refresh();
                }
            }

            @Override
            public void FeedLoadError(final Exception ex) {
                // Session failures reach the listener only while the current instance is waiting
                // to redo setup; otherwise they are ignored.
                if (ApplicationInstance.getCurrentInstance().needsToRefreshSetup) {
                    listener.onLoadFailed(app, AppLoadContext.Session, ex);
                }
            }

            @Override
            public void FeedNotModified(String inFeed, Map<String, String> headers) {
            }
        };

        // Loaded under the feed name sessions from the root's session_url.
        ApiManager.getInstance().loadFeedWithRequest(getSessionUrl(), "sessions", feedListener, request);
    }

    public List<Header2> getCustomHeadersForSetupAndSession() {
        //always use the guest token of the root application (also when querying from a sub-app), and if not present, fall back to bundled token
        String guestTokenToUse = getRootInstance().getGuestToken();
        if (!StringUtils.isNotBlank(guestTokenToUse)) {
            guestTokenToUse = ApiManager.getInstance().getServiceKey();
        }
        String authVal = String.format("Bearer %s", guestTokenToUse);
        Header2 authHeader = new Header2("Authorization", authVal);
        return Arrays.asList(new Header2[]{authHeader});
    }

    public void downloadSetupFeed(final ApplicationLoadListener listener) {
        ApplicationInstance app = this;
        Log.d(TAG, "Making API setup call: " + getSetupUrl());

        if (isContainerApp()) {
            //container apps do not have branding options!
            displayOptions.showBottomBar = false;
            displayOptions.showTopBar = false;
        }

        // Cleared whenever setup is requested; handleSetupCallError may set it again if this call
        // fails on auth.
        needsToRefreshSetup = false;
        // Snapshot compared after an auth failure, so a guest token replaced while the call was in
        // flight is not cleared.
        guestTokenPriorToSetupCall = getGuestToken();
        FeedRequest request = new FeedRequest();
        // Setup is cacheable and retried by the downloader on failure; responses served from cache
        // skip the cache-manifest step in parseJsonData.
        request.cacheable = true;
        request.headers = getCustomHeadersForSetupAndSession();
        request.retryOnFailure = true;

        HttpCallback callback = new HttpCallback() {

            @Override
            public void onError(Exception ex) {
                // No HTTP response arrived, so -1 is passed as the status.
                handleSetupCallError(-1, null, ex, listener);
            }

            @Override
            public void onResponse(byte[] result, int statusCode, Map<String, String> headers, boolean refresh, boolean cache) {
                //set the cache object
                app.getLocalCache().setDelegate(listener);
                String feedString = null;
                if (HeaderRegistry.isErrorCode(statusCode) == false && result != null) {
                    try {
                        feedString = new String(result);
                        // The cache flag is passed as parseJsonData's refresh argument. Session
                        // and structure requests start only after parsing, since the structure URL
                        // comes from the new constants.
                        parseJsonData(feedString, cache);
                        //get user session for tracking active session during this and future setups
                        getRootInstance().downloadSessionFeed(listener);
                        app.downloadStructureFeed(listener);
                    } catch (JSONException jex) {
                        // A malformed body or a missing structure_url goes through the same error
                        // path, with the exception attached.
                        handleSetupCallError(statusCode, headers, jex, listener);
                    }
                } else {
                    handleSetupCallError(statusCode, headers, null, listener);
                }
            }
        };

        ComponentRegistry.createDownloader(callback).download(getSetupUrl(), null, request);
    }

    private void handleSetupCallError(int statusCode, Map<String, String> headers, Exception ex, ApplicationLoadListener listener) {
        // Auth errors are retried while tokenRefreshAttemptCount is below
        // MAX_TOKEN_REFRESH_ATTEMPT_COUNT; any other error, or an auth error past the limit, goes
        // straight to the listener.
        if (HeaderRegistry.isAuthError(statusCode) && tokenRefreshAttemptCount < MAX_TOKEN_REFRESH_ATTEMPT_COUNT) {
            TokenSource failedToken = TokenSource.Bundle;
            // The failing token is judged by whether the root session holds a guest token,
            // matching the choice made in getCustomHeadersForSetupAndSession.
            if (getRootInstance().getGuestToken() != null) {
                failedToken = TokenSource.Guest;
            }
            String feedLoadErrorDescription = "Auth failed for setup call";
            //if we have a guest token from the session/auth call and it is the same failing guest token, clear it
            if (getRootInstance().sessionConstants != null && FormatUtil.stringsEqual(this.guestTokenPriorToSetupCall, getGuestToken())) {
                getRootInstance().sessionConstants.setGuestToken(null);
            }
            if (this == getRootInstance()) {
                // On the root, a guest-token failure resets the counter so the bundled key gets
                // its full set of attempts, while a bundled-key failure uses up one attempt.
                // Either way setup is called again at once.
                if (failedToken == TokenSource.Guest) {
                    //the guest token failed, try again with the bundled token
                    tokenRefreshAttemptCount = 0;
                    feedLoadErrorDescription = "Root-app setup failed. Guest token invalid|expired. Attempting setup call with bundled token...";
                } else if (failedToken == TokenSource.Bundle) {
                    // The log text says missing when ApiManager has no service key, otherwise
                    // invalid or expired.
                    String tokenStatusText = ApiManager.getInstance().getServiceKey() != null ? "invalid|expired" : "missing";
                    feedLoadErrorDescription = String.format("Root-app setup failed. Bundled token %s. Trying again...", tokenStatusText);
                    tokenRefreshAttemptCount++;
                }
                downloadSetupFeed(listener);
            } else {
                if (failedToken == TokenSource.Guest) {
                    feedLoadErrorDescription = "Sub-app setup failed. Guest token invalid|expired. Attempting session call to refresh guest token...";
                } else if (failedToken == TokenSource.Bundle) {
                    feedLoadErrorDescription = "Cannot use bundled token for sub-apps. Attempting root app session call to obtain guest token...";
                }
                // Sub-apps count an attempt, flag the pending setup and ask the root for a
                // session; downloadSessionFeed reruns setup on the current instance when it
                // succeeds.
                tokenRefreshAttemptCount++;
                //do the sessions call on the root app, then the setup call from within the success callback of the session call
                needsToRefreshSetup = true;
                getRootInstance().downloadSessionFeed(listener);
            }
            // Analytics logging is gated by shouldLogFeedLoadError, and the description records
            // which retry path was taken.
            if (shouldLogFeedLoadError()) {
                HashMap<String, Object> params = getParamsForLogEvent();
                params.put("error_description", feedLoadErrorDescription);
                AnalyticsTracker.INSTANCE.logEvent("feed_load_error", params);
            }
        } else {
            // Only the over-limit auth case is logged before the failure is reported.
            if (HeaderRegistry.isAuthError(statusCode) && tokenRefreshAttemptCount >= MAX_TOKEN_REFRESH_ATTEMPT_COUNT) {
                if (shouldLogFeedLoadError()) {
                    HashMap<String, Object> params = getParamsForLogEvent();
                    params.put("error_description", "Auth failed for setup call. Too many token refresh attempts.");
                    AnalyticsTracker.INSTANCE.logEvent("feed_load_error", params);
                }
            }
            // ex is null when the server answered with an error status and no exception was
            // raised.
            listener.onLoadFailed(this, AppLoadContext.Setup, ex);
        }
    }

    private void initializeLocalCache(JSONObject cacheManifestJson) {
        // optString with a null fallback yields null for an absent url or hash.
        final String url = cacheManifestJson.optString(KEY_MANIFEST_URL, null);
        final String hash = cacheManifestJson.optString(KEY_MANIFEST_HASH, null);
        final LocalCache cache = getLocalCache();

        //the Handler needs a looper on this thread
        if (Looper.myLooper() == null) {
            // Gives a thread without a looper one, since new Handler() throws when the thread has
            // no looper.
            Looper.prepare();
        }

        Handler handler = new Handler();
        // The manifest is initialized from a posted task rather than inside the setup parse.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cache.initializePendingManifest(url, hash);
            }
        }, DOWNLOAD_MANIFEST_DELAY);
    }

    private void downloadAppFeed() {
        //states
        ApplicationInstance curInstance = ComponentRegistry.INSTANCE.getInstanceStack().getCurrentInstance();
        if (curInstance == null) {
            return;
        }
        if (ComponentRegistry.INSTANCE.getInstanceStack().getCurrentInstance() == ComponentRegistry.INSTANCE.getInstanceStack().getRootInstance()) {
            //we don't need to reload the core application setup
            return;
        }
        // The current instance must be this app; a request for any other key is skipped.
        if (curInstance.appKey == null || !curInstance.appKey.equals(appKey)) {
            return;
        }
        // Skipped when the current states already define a navigation item for the loading state.
        if (curInstance.states != null && curInstance.states.getNavigationItemForState(LoadState.LOADING) != null) {
            return;
        }
        FeedRequest request = new FeedRequest();
        request.cacheable = true;
        // The URL is built from the root's app_states_template_url with this app's key.
        String statesUrl = getRootInstance().getAppStatesUrl(appKey);


        ComponentRegistry.createDownloader(new HttpCallback() {
            @Override
            public void onResponse(byte[] result, int statusCode, Map<String, String> headers, boolean refresh, boolean cache) {
                if (!HeaderRegistry.isErrorCode(statusCode) && result != null) {
                    // The response is applied only if this app is still current when it arrives,
                    // and it is parsed by safeParseJson on that current instance.
                    if (appKey.equals(ApplicationInstance.getCurrentInstance().appKey)) {
                        //isCachedData is irrelevant here
                        String response = new String(result);
                        ApplicationInstance.getCurrentInstance().safeParseJson(response);
                        if (TheChurchApp.getCurrentActivity() instanceof MainActivity) {
                            ((MainActivity) TheChurchApp.getCurrentActivity()).showLoadingView();
                        }
                    }
                }
            }

            // Failures are ignored; the setup request runs independently.
            @Override
            public void onError(Exception ex) {
            }
        }).download(statesUrl, null, request);
    }

    private void parseConstants(JSONObject constantsJson) throws JSONException {
        //constants
        this.constants.clear();
        for (Iterator<String> iterator = constantsJson.keys(); iterator.hasNext(); /**/) {
            String key = iterator.next();

            String value = constantsJson.getString(key);

            this.constants.put(key, value);
        }
    }

    public String getSearchUrl() {
        String searchUrl = getConstant("search_url");
        return searchUrl;
    }

    /**
     * For instance use the guest token from the root application
     */
    public String getGuestToken() {
        String token = null;
        // Null until the root has a parsed session; every instance shares the root's token.
        if (getRootInstance().sessionConstants != null) {
            token = getRootInstance().sessionConstants.getGuestToken();
        }
        return token;
    }

    public String getSessionId() {
        String id = null;
        // Like the guest token, the session id comes only from the root's session.
        if (getRootInstance().sessionConstants != null) {
            id = getRootInstance().sessionConstants.getSessionId();
        }
        return id;
    }

    private void parseJsonData(String result, boolean refresh) throws JSONException {

        try {
            //constants
            JSONObject jsonResult = new JSONObject(result);
            // getJSONObject throws when constants is missing, so such a setup fails like malformed
            // JSON.
            JSONObject constantsJson = jsonResult.getJSONObject("constants");
            if (constantsJson != null && this.constants != null) {
                parseConstants(constantsJson);
            }

            // Checked after constants are replaced, so the old constants are already gone when
            // this throws.
            if (getStructureUrl() == null) {
                throw new JSONException("Setup result for appKey \"" + this.appKey + "\" does not contain " + KEY_STRUCTURE_URL);
            }

            //displayOptions
            if (jsonResult.has(KEY_DISPLAYOPTIONS)) {
                JSONObject displayoptionsJson = jsonResult.getJSONObject(KEY_DISPLAYOPTIONS);
                if (displayoptionsJson != null) {
                    displayOptions.parseJson(displayoptionsJson.toString());
                }
            }

            //apply color palettes to the display options
            displayOptions.ensureColorPalettes();
            //ensure everything in the display options is palatable
            this.displayOptions.validate();


            //cache manifest
            if (jsonResult.has(KEY_MANIFEST) && !refresh) {
                // The caller passes its cache flag as refresh, so only responses not served from
                // cache set up the manifest.
                JSONObject cacheManifestJson = jsonResult.getJSONObject(KEY_MANIFEST);
                if (cacheManifestJson != null) {
                    initializeLocalCache(cacheManifestJson);
                }
            }

            //triggers
            if (jsonResult.has(KEY_TRIGGERS) && !jsonResult.isNull(KEY_TRIGGERS)) {
                JSONArray triggersJson = jsonResult.getJSONArray(KEY_TRIGGERS);
                if (triggersJson != null) {
                    triggerManager.loadTriggers(triggersJson.toString());
                }
            }

            //AppUserHandler
            if (jsonResult.has(KEY_APP_USER)) {
                JSONObject userJson = jsonResult.getJSONObject(KEY_APP_USER);
                if (userJson != null) {
                    // Replaces the static handler shared by all instances.
                    appUser = AppUserHandler.createWithJson(userJson.toString());
                }
            }

            if (jsonResult.has(KEY_AUTH_PROVIDERS) && !jsonResult.isNull(KEY_AUTH_PROVIDERS)) {
                JSONArray authJson = jsonResult.getJSONArray(KEY_AUTH_PROVIDERS);
                if (authJson != null) {
                    // Providers are handed to this instance's AuthManager as JSON text.
                    authManager.loadProviders(authJson.toString());
                }
            }
        } catch (JSONException jex) {
            throw jex;
        }
    }

    private void downloadStructureFeed(final ApplicationLoadListener listener) {
        final ApplicationInstance app = this;

        FeedListener fs = new FeedListener() {
            @Override
            public void FeedLoaded(String result, int statusCode, Map<String, String> headers, boolean cache) {
                // A fresh structure is parsed so a failure leaves the current one untouched.
                boolean isSuccess = false;
                ApplicationStructure newStructure = new ApplicationStructure();
                Exception ex = null;
                try {
                    // XML bodies go to the structure's own parser; anything else is handed as JSON
                    // to a Gson built by the structure.
                    if (StringUtils.isXml(result)) {
                        StructureParser parser = (StructureParser) newStructure.getParser();
                        if (parser != null) {
                            parser.parse(result, newStructure);
                        }
                    } else {
                        GsonBuilder builder = newStructure.createGsonBuilder();
                        Gson gson = builder.create();
                        gson.fromJson(result, newStructure.getClass());
                    }
                    isSuccess = true;
                } catch (Exception e) {
                    ex = e;
                }

                // Only a successful parse swaps in the new structure and signals onLoadStarted;
                // the listener may be null here.
                if (isSuccess) {
                    app.structure = newStructure;
                    // Shortcuts are reloaded only when the API is not disabled and the current
                    // instance is not a sub-app.
                    if (!ApiManager.getDisabledFlag() && !getCurrentInstance().getIsSubApp()) {
                        AppShortcutManager.getInstance().loadData();
                    }
                    if (listener != null) {
                        listener.onLoadStarted(app);
                    }
                } else {
                    Exception error = ex != null ? ex : new Exception("Structure failed to load");
                    FeedLoadError(error);
                }
            }

            @Override
            public void FeedLoadError(Exception ex) {
                if (listener != null) {
                    listener.onLoadFailed(app, AppLoadContext.Structure, ex);
                }
            }

            @Override
            public void FeedNotModified(String feedBody, Map<String, String> headers) {
                //nop
            }
        };

        // Loaded under the feed name setup from the structure_url constant.
        ApiManager.getInstance().loadFeed(this.getStructureUrl(), "setup", fs);
    }

    public void resetStructure() {
        structure = null;
    }

    public void showConnectionBar(boolean showBar, boolean networkError, boolean expandable, String text) {
        // All four fields are set before notifyChange so observers see one consistent state.
        this.connectionBarData.setVisible(showBar);
        this.connectionBarData.setExpanded(networkError);
        this.connectionBarData.setExpandable(expandable);
        this.connectionBarData.setText(text);
        this.connectionBarData.notifyChange();
    }

    //Overridable!
    public boolean isContainerApp() {
        // Base apps are never containers; subclasses can override this and canBecomeHome.
        return false;
    }

    public boolean canBecomeHome() {
        return false;
    }

    public LocalCache getLocalCache() {
        if (localCache == null) {
            // Created on first use for this app key; the setup and session callbacks set its
            // delegate to their listener.
            localCache = new LocalCache(appKey);
        }
        return localCache;
    }

    /**
     * An empty stack means no app counts as a sub-app; otherwise every instance other than the
     * root does.
     */
    public boolean getIsSubApp() {
        //if we have instances and we're not the root, we're a sub application
        return ComponentRegistry.INSTANCE.getInstanceStack().getInstanceCount() > 0 && ComponentRegistry.INSTANCE.getInstanceStack().getRootInstance() != this;
    }

    public boolean isDefaultApp() {
        final String defaultAppkey = ApiManager.getDefaultAppKey();
        // Case-insensitive match against ApiManager's default key; a blank default never matches.
        boolean isDefaultApp = appKey != null && StringUtils.isNotBlank(defaultAppkey) && appKey.equalsIgnoreCase(defaultAppkey);
        return isDefaultApp;
    }

    public boolean isSearchEnabled() {
        return getSearchUrl() != null;
    }


    public void load(ApplicationLoadListener listener) {
        // The loading view is shown only when the current activity is a MainActivity. The states
        // request starts before setup; both run asynchronously, and only setup reports to the
        // listener.
        if (TheChurchApp.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) TheChurchApp.getCurrentActivity()).showLoadingView();
        }

        downloadAppFeed();
        downloadSetupFeed(listener);
    }

    public boolean hasStructure() {
        return this.structure != null;
    }

    /**
     * Milliseconds passed to postDelayed in initializeLocalCache.
     */
    private static final int DOWNLOAD_MANIFEST_DELAY = 0;

}
