package com.lanmetra.thechurchapp.handlers.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.actionsheet.ShareActionTypeAdapter;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.http.FeedRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class for all items that load data asynchronously and notify any dependents when
 * complete. This gives us a convenient way to load many different data feeds in a consistent
 * manner inside adapters and activities
 */
public class ActionHandler extends BaseObservable implements FeedListener {

	/**
	 * Kept public so other handlers and callers can log under the same tag.
	 */
	public static final String TAG = "ActionHandler";
	/**
	 * An error response whose body has at most this many characters (e.g. "{}" or "null") counts
	 * as having no content.
	 */
	public static final int MIN_RESPONSE_CONTENT_LENGTH = 5;

    private static final String JSON_VALUE_CONTENT = "content";
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_URL = "url";
	public static final String JSON_KEY_CONTENTURL = "contentUrl";
	public static final String JSON_KEY_HANDLER = "handler";
	private static final String JSON_KEY_TYPE = "type";

	public static enum LoadError {
		AUTH_FAILED,
		DISABLED,
		EMPTY,
		NONE
	}

	public static enum DataState {
		NOT_LOADED,
		DOWNLOADING,
		DOWNLOAD_COMPLETE,
		DOWNLOAD_FAILED,
		INVALIDATED,
		REFRESHING
	}

	/**
	 * The identifier for this item
	 */
	@Expose
	@SerializedName(JSON_KEY_ID)
	public String identifier;

	@Expose
	public String command = null;

	@Expose
	public boolean enableCache = true;

	@Expose
	@SerializedName(JSON_KEY_URL)
	protected Uri feedUri = null;

	@Expose
	@SerializedName(JSON_KEY_HANDLER)
	protected String handlerName = null;

	@Expose
	@SerializedName("assetKey")
	public String feedCacheKey = null;

	@Expose
	public String authProviderId;

	@Expose
	public List<String> authProviderIds;

	@Expose
	public HashMap<String, String> headers = null;

	@Expose
	public JsonElement initData;

	/**
	 * The current data state of this item.
	 */
	public DataState dataState = DataState.NOT_LOADED;

	/**
	 * Errors that are returned from the server
	 */
	@Expose
	public JsonElement errors = null;

	/**
	 * Flags used to track authentication attempts
	 */
	public boolean hasAttemptedAuthLogin = false;
	public boolean hasAttemptedAuthRefresh = false;
	public boolean isValidatingAuth = false;

	/**
	 * Called to clear the data for this action item before newly loaded data is parsed
	 */
	public void clearData() {
		errors = null;
	}

    /**
     * The instance creator returns this object, so fromJson fills this handler's own fields in
     * place instead of building a new one. It applies only to the exact runtime class.
     */
    public GsonBuilder createGsonBuilder() {
		final ActionHandler handler = this;

        return createBaseGsonBuilder()
                .registerTypeAdapter(this.getClass(), new InstanceCreator<ActionHandler>() {
                    @Override
                    public ActionHandler createInstance(Type type) {
                        return handler;
                    }
                });
    }

	public GsonBuilder createBaseGsonBuilder() {
		return new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapterFactory(BooleanTypeAdapter.factory)
				.registerTypeAdapterFactory(ColorPaletteMapAdapter.FACTORY)
				.registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
				.registerTypeAdapterFactory(UriTypeAdapter.FACTORY)
				.registerTypeAdapterFactory(UrlTypeAdapter.FACTORY)
				.registerTypeAdapterFactory(ShareActionTypeAdapter.FACTORY);
	}

	/**
	 * A "type" of "content" yields a ContentHandler. Any other or missing type yields a
	 * NavigationHandler. Null input returns null.
	 */
	public static ActionHandler CreateHandler(JsonObject json) {
		if (json == null) {
			return null;
		}

        return JSON_VALUE_CONTENT.equals(StringUtils.getString(json, JSON_KEY_TYPE))
                ? ContentHandler.CreateHandler(json)
                : NavigationHandler.CreateHandler(json);
	}

	/**
	 * Expects a JSON array. The first element that yields a handler wins, and that same element is
	 * then parsed into it. If parsing fails, the handler built so far is returned, possibly with
	 * its fields unset.
	 */
	public static ActionHandler CreateHandler(String json) {
		ActionHandler handler = null;

		try {
			JsonArray arr = new JsonParser().parse(json).getAsJsonArray();

			JsonObject obj = null;
			for (int i = 0; i < arr.size() && handler == null; i++) {
				obj = arr.get(i).getAsJsonObject();
				handler = CreateHandler(obj);
			}

			if (handler != null) {
                Gson gson = handler.createGsonBuilder()
                        .registerTypeAdapterFactory(ActionTypeAdapter.FACTORY)
                        .create();

                // The result is discarded because the instance creator from createGsonBuilder
                // makes Gson write into the handler itself.
                gson.fromJson(obj, handler.getClass());
			}
		} catch (Exception e) {
			// the handler created so far is returned as is
		}

		return handler;
	}

	/**
	 * The first path segment holds one URL-safe Base64 JSON object. Only a NavigationHandler is
	 * accepted; every other outcome returns null.
	 */
	public static ActionHandler createSapActionItem(Uri uri) {
		ActionHandler sapActionItem = null;

		if (HeaderRegistry.isSapUri(uri) || HeaderRegistry.isSapDeepLinkUri(uri)) {
			String encryptedActionString = null;
			List<String> pathSegments = uri.getPathSegments();
			if (pathSegments != null && pathSegments.size() > 0) {
				encryptedActionString = pathSegments.get(0);
				try {
					// The decoded bytes use the platform default charset. A decoding failure
					// leaves nothing to parse.
					encryptedActionString = new String(Base64.decode(encryptedActionString, Base64.URL_SAFE));
				} catch (Exception e) {
					encryptedActionString = null;
				}
			}

			if (StringUtils.isNotEmpty(encryptedActionString)) {
				// Wraps the single object so the array parser can take it, e.g. {"type":"x"}
				// becomes [{"type":"x"}].
				String actionString = String.format("[%s]", encryptedActionString);
				try {
					ActionHandler actionItemCandidate = CreateHandler(actionString);
					if (actionItemCandidate != null && actionItemCandidate instanceof NavigationHandler) {
						sapActionItem = actionItemCandidate;
					}
				} catch (Exception e) {
					sapActionItem = null;
				}
			}
		}
		return sapActionItem;
	}

	public int describeContents() {
		return 0;
	}

	public void destroy() {
		unregisterAuthReceiver();
	}

	/**
	 * This overloads rather than overrides Object.equals, so it is used only where the argument's
	 * static type is ActionHandler.
	 */
	public boolean equals(ActionHandler currentNavAction) {
		return currentNavAction != null &&
				getClass().equals(currentNavAction.getClass()) &&
				enableCache == currentNavAction.enableCache &&
				FormatUtil.stringsEqual(authProviderId, currentNavAction.authProviderId) &&
				FormatUtil.stringsEqual(command, currentNavAction.command) &&
				FormatUtil.stringsEqual(identifier, currentNavAction.identifier) &&
				FormatUtil.stringsEqual(feedCacheKey, currentNavAction.feedCacheKey) &&
				FormatUtil.stringsEqual(getHandlerName(), currentNavAction.getHandlerName()) &&
				FormatUtil.stringsEqual(getRequestSource(), currentNavAction.getRequestSource()) &&
				FormatUtil.stringsEqual(feedCacheKey, currentNavAction.feedCacheKey);
	}

	@Override
	public void FeedLoadError(Exception error) {
		if (error != null) {
			error.printStackTrace();
			Log.e(TAG, "Feed Load Error: " + error.toString());
		}

		if (shouldLogFeedLoadError()) {
			HashMap<String, Object> params = getParamsForLogEvent();
			params.put("error_description", error != null ? error.getLocalizedMessage() : "");

			AnalyticsTracker.INSTANCE.logEvent("feed_load_error", params);
		}

		if (dataState == DataState.REFRESHING) {
			dataState = DataState.DOWNLOAD_COMPLETE;
		} else {
			loadDataFailed(LoadError.NONE);
		}
	}

	@Override
	public void FeedLoaded(String data, int statusCode, Map<String, String> headers, boolean isRefreshData) {
		if (HeaderRegistry.isAuthErrorStatus(statusCode)) {
			handleAuthErrorResponse(headers);
		}

		if (HeaderRegistry.isErrorStatus(statusCode) && shouldLogFeedLoadError()) {
			HashMap<String, Object> params = getParamsForLogEvent();
			params.put("error_description", data != null ? data : "");
			params.put("status_code", statusCode);

			AnalyticsTracker.INSTANCE.logEvent("feed_load_error", params);
		}

		//if we get a response that is an error we will attempt auth and then handle the error if it fails
		boolean isRequestFailed = HeaderRegistry.isErrorStatus(statusCode);
		if (isRequestFailed && (data == null || data.length() <= MIN_RESPONSE_CONTENT_LENGTH)) {
			LoadError errorType = LoadError.NONE;

			if (HeaderRegistry.isAuthErrorStatus(statusCode)) {
				errorType = LoadError.AUTH_FAILED;
			}

			// A non-auth failure during a refresh keeps the old data. An auth failure always marks
			// the load failed.
			if (dataState == DataState.REFRESHING && errorType != LoadError.AUTH_FAILED) {
				dataState = DataState.DOWNLOAD_COMPLETE;
			} else {
				loadDataFailed(errorType);
			}

			// This early return skips notifyChange, so observers are not notified of short error
			// responses.
			return;
		}

		boolean didParseSucceed = false;
		Exception exception = null;
		try {
            // Non-JSON data needs a parser from a subclass. The base getParser returns null, which
            // sends the load to FeedLoadError. clearData runs first so errors from an earlier load
            // don't survive.
            if (StringUtils.isNotJson(data)) {
                FeedParser parser = getParser();

                if (parser != null) {
                    clearData();
                    parser.parse(data, this);
                    didParseSucceed = true;
                }
            } else {
                clearData();
                didParseSucceed = parseJson(data);
            }
		} catch (Exception e) {
			// catch any exceptions encountered during parsing
			exception = e;
		}

		if (didParseSucceed) {
			// REFRESHING still counts as loaded in hasData.
			dataState = isRefreshData ? DataState.REFRESHING : DataState.DOWNLOAD_COMPLETE;

			onParseCompleted();
		} else {
			// for any exceptions encountered during parsing, notify listeners
			FeedLoadError(exception == null ? new Exception() : exception);
		}

		notifyChange();
	}

	/**
	 * The server reported no change, so the existing data stays current.
	 */
	@Override
	public void FeedNotModified(String data, Map<String, String> headers) {
		dataState = DataState.DOWNLOAD_COMPLETE;
	}

	/**
	 * Subclasses can override this flag to prevent auth login UI from being presented even when a
	 * 401 error is returned from a server request
	 *
	 * @return flag indicating whether to show auth UI for this action item when a 401 is received
	 */
	public boolean authLoginPromptAllowed() {
		return true;
	}

	public String getFeedSource() {
		return (getFeedUri() != null) ? getFeedUri().toString() : "";
	}

	public Uri getFeedUri() {
		return feedUri;
	}

	/**
	 * Returns the name of the handler for the current navigation item
	 *
	 * @return the name of the handler
	 */
	public String getHandlerName() {
		return handlerName;
	}

	/**
	 * Auth headers are added only when the provider exists and allows this request's URI. A
	 * provider without headers turns caching off for the request.
	 */
	public FeedRequest getHttpURLConnectionOptions() {
		FeedRequest requestOptions = new FeedRequest();

		//disable caching for items not cacheable
		requestOptions.useCache = requestOptions.useCache && enableCache;

		// apply the auth provider's headers when it handles this request
		AuthProvider authProvider = ComponentRegistry.getInstance().getAppComponent().getAuthManager().getProvider(authProviderId);

		if (authProvider != null && getRequestUri() != null && authProvider.isAllowedUri(getRequestUri())) {
			requestOptions.headers = authProvider.getHeaders();
			if (authProvider.getHeaders() == null) {
				requestOptions.useCache = false;
			}
			requestOptions.headers = TheChurchApp.addAuthHeader(requestOptions.headers);
		}

		return requestOptions;
	}

	/**
	 * Returns a new map each call so callers can add their own entries. The anonymous subclass
	 * keeps a reference to this handler.
	 */
	protected HashMap<String, Object> getParamsForLogEvent() {
        return new HashMap<String, Object>() {
            {
                String handlerName = ActionHandler.this.handlerName;
                put("event_type", handlerName != null ? handlerName : "");
                put("url", getFeedSource() != null ? getFeedSource() : "");
                put("has_internet_connection", NetUtil.isConnected());
            }
        };
	}

	public FeedParser getParser() {
		return null;
	}

	/**
	 * Returns whether this action handler has any data
	 *
	 * @return whether this action handler has any data
	 */
	public boolean hasData() {
		return dataState == DataState.DOWNLOAD_COMPLETE || dataState == DataState.REFRESHING;
	}

	/**
	 * Checks whether the current user is authorized to load data for this action item
	 *
	 * @return whether the current user is authorized to load data for this action item
	 */
	public boolean isAuthorized() {
		return ComponentRegistry.getInstance().getAppComponent().getAuthManager().isLoggedIn(authProviderId);
	}

	/**
	 * Needs a feed URI or a cache key; with neither, the state becomes DOWNLOAD_FAILED.
	 */
	public boolean loadData() {
		if (feedUri == null && feedCacheKey == null) {
			dataState = DataState.DOWNLOAD_FAILED;
			return false;
		}

		String requestUri = feedUri != null ? feedUri.toString() : null;

		return loadData(requestUri);
	}

	protected boolean loadData(String requestSource) {
		if (requestSource == null && feedCacheKey == null) {
			dataState = DataState.DOWNLOAD_FAILED;
			return false;
		}

		// check the action handler's current data state and don't reload if required
		if (dataState == DataState.DOWNLOADING || dataState == DataState.DOWNLOAD_COMPLETE || dataState == DataState.REFRESHING) {
			return true;
		}

		FeedRequest requestOptions = null;
		// Must be read before the state is overwritten. Only INVALIDATED makes the request a
		// refresh.
		boolean isRefreshData = dataState == DataState.INVALIDATED;

		dataState = DataState.DOWNLOADING;

		ApiManager api = ApiManager.getInstance();
		// A cache key takes precedence over the request source.
		if (feedCacheKey != null) {
			api.loadCachedFeed(feedCacheKey, getHandlerName(), this);
		} else {
			requestOptions = getHttpURLConnectionOptions();
			requestOptions.isRefresh = isRefreshData;

			api.loadFeedWithRequest(
					requestSource,
					getHandlerName(),
					this,
					requestOptions
			);
		}

		return true;
	}

	public void loadDataFailed(LoadError errorType) {
		dataState = DataState.DOWNLOAD_FAILED;
	}

	/**
	 * Always returns true. Parse exceptions propagate; safeParseJson catches them.
	 */
	public boolean parseJson(String json) {
        createGsonBuilder()
                .registerTypeAdapterFactory(ActionTypeAdapter.FACTORY)
                .create()
                .fromJson(json, this.getClass());

        return true;
	}

	/**
	 * Starts at authProviderId. The handlerName and URI strings that writeToParcel writes first
	 * must already have been read. An empty provider list is stored as null, and an unknown state
	 * name makes valueOf throw.
	 */
	public void readFromParcel(Parcel src) {
		authProviderId = src.readString();

		authProviderIds = new ArrayList<String>();
		src.readStringList(authProviderIds);
		if (authProviderIds.size() <= 0) {
			authProviderIds = null;
		}

		feedCacheKey = src.readString();
		dataState = DataState.valueOf(src.readString());
		enableCache = src.readInt() == 1;
		isValidatingAuth = src.readInt() == 1;
		hasAttemptedAuthLogin = src.readInt() == 1;
		hasAttemptedAuthRefresh = src.readInt() == 1;
	}

	/**
	 * Attempt to parse json into this object, but catch any exceptions that are thrown
	 *
	 * @param json
	 * 		the json data to parse
	 * @return whether the parse was successful
	 */
	public boolean safeParseJson(String json) {
		boolean didParseSucceed = false;

		try {
			didParseSucceed = parseJson(json);
		} catch (Exception e) {
			didParseSucceed = false;
			Log.d(TAG, "Unable to parse json: " + e.getLocalizedMessage());
		}

		return didParseSucceed;
	}

	/**
	 * Reloads on success, or when only a refresh has been tried. In that case the next auth error
	 * escalates to a login.
	 */
	protected void onAuthRefreshSucceeded(boolean success) {
		if (success || (hasAttemptedAuthRefresh && !hasAttemptedAuthLogin)) {
			// reset data state and request data again
			dataState = DataState.NOT_LOADED;
			loadData();
		}

		// refresh favorites if auth was successful
		if (success && ApplicationInstance.getRootInstance().isFavoritesEnabled()) {
			FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS).refresh();
		}
	}

	/**
	 * Hook for subclasses to perform any work they need to do after the loaded data was parsed
	 */
	protected void onParseCompleted() {

	}

	/**
	 * Auth events are ignored while no provider is current, and the receiver then stays
	 * registered. Only FINISHED is acted on.
	 */
	protected AuthProvider.AuthEventType onReceiveAuthEvent(Intent intent) {
		if (ComponentRegistry.getInstance().getAppComponent().getAuthManager().getCurrentProvider() == null) {
			return AuthProvider.AuthEventType.NONE;
		}

		AuthProvider.AuthEventType eventType = (AuthProvider.AuthEventType) intent.getSerializableExtra("eventType");

		switch (eventType) {
			case FINISHED:
				isValidatingAuth = false;
				unregisterAuthReceiver();

				if (intent.getBooleanExtra("success", false)) {
					// notify action handlers that auth was completed successfully
					onAuthRefreshSucceeded(true);
				} else {
					// A failed auth does not discard data that already loaded.
					if (dataState != DataState.DOWNLOAD_COMPLETE && dataState != DataState.REFRESHING) {
						loadDataFailed(LoadError.AUTH_FAILED);
					}
					onAuthRefreshSucceeded(false);

					if (shouldLogFeedLoadError()) {
						HashMap<String, Object> params = getParamsForLogEvent();
						params.put("error_description", "Failed to refresh auth credentials for request");

						AnalyticsTracker.INSTANCE.logEvent("feed_load_error", params);
					}
				}

				break;
		}

		return eventType;
	}

	protected void registerAuthReceiver() {
		LocalBroadcastManager
				.getInstance(TheChurchApp.getAppContext())
				.registerReceiver(AUTH_PROVIDER_RECEIVER, new IntentFilter("authProviderEvent"));
	}

	public void resetAuthRetryState() {
		hasAttemptedAuthLogin = false;
	}

	/**
	 * Called to handle any auth errors that are returned in response to a request
	 *
	 * @param responseHeaders
	 * 		the response headers
	 * @return whether the auth error was handled
	 */
	public boolean handleAuthErrorResponse(Map<String, String> responseHeaders) {
		String providerIdsHeader = null;
		List<String> providerIds = null;

		// check the headers to see if an auth provider id is provided there
		String authProviderId = FormatUtil.findValueIgnoreCase("sap_auth_provider_id", responseHeaders);
		if (StringUtils.isNotEmpty(authProviderId)) {
			this.authProviderId = authProviderId;
		}

		// if the auth provider id for this request is not set, there's nothing we can do to correct the auth error
		if (!StringUtils.isNotEmpty(this.authProviderId)) {
			return true;
		}

		// retrieve list of auth providers that the server accepts
		providerIdsHeader = FormatUtil.findValueIgnoreCase("sap_login_provider_ids", responseHeaders);
		if (StringUtils.isNotEmpty(providerIdsHeader)) {
			// The split does not trim, so "a, b" yields "a" and " b".
			providerIds = Arrays.asList(providerIdsHeader.split(","));
		}

		String authFailReason = FormatUtil.findValueIgnoreCase("WWW-Authenticate", responseHeaders);
		Map<String, String> values = FormatUtil.parseAttributes(authFailReason);

		if ("invalid_token".equals(values.get("error"))) {
			AuthProvider authProvider = ComponentRegistry.getInstance().getAppComponent().getAuthManager().getProvider(this.authProviderId);
			if (authProvider != null) {
				authProvider.setTokenValid(false);
			}
		}

		// a login is only attempted once
		if (hasAttemptedAuthLogin) {
			return true;
		}

		AuthProvider authProvider = ComponentRegistry.getInstance().getAppComponent().getAuthManager().getProvider(this.authProviderId);
		if (authProvider == null) {
			return false;
		}

		//we want to get auth data responses so we can show login prompt
		registerAuthReceiver();

		// with a stored token a refresh is tried first, otherwise a login
		final boolean hasToken = StringUtils.isNotEmpty(ComponentRegistry.getInstance().getUserComponent().getAppUser().getSapToken());
		// With a token, the first auth error tries a silent refresh and the second tries a login
		// that may prompt. Without a token, a login is tried at once. Later errors stop early
		// until resetAuthRetryState.
		hasAttemptedAuthLogin = !hasAttemptedAuthRefresh && hasToken ? false : true;
		hasAttemptedAuthRefresh = true;

		isValidatingAuth = true;
		return authProvider.login(null, providerIds, hasAttemptedAuthLogin && authLoginPromptAllowed(), ComponentRegistry.getInstance().getUserComponent());
	}

	public boolean shouldPopToMainTabsBeforeDeepLink() {
		return true;
	}

	/**
	 * Returns whether errors in loading the content for this action handler should be logged
	 *
	 * @return boolean
	 */
	protected boolean shouldLogFeedLoadError() {
		return false;
	}

	public void setFeedUri(Uri feedUri) {
		this.feedUri = feedUri;
	}

	/**
	 * Sets the name of the handler for the current navigation item
	 *
	 * @param handlerName
	 * 		the name of the handler
	 */
	public void setHandlerName(String handlerName) {
		// Stored trimmed so name comparisons ignore surrounding spaces.
		this.handlerName = handlerName != null ? handlerName.trim() : null;
	}

	public String toJson() {
        return createGsonBuilder()
                .create()
                .toJson(this);
	}

	protected void unregisterAuthReceiver() {
		LocalBroadcastManager
				.getInstance(TheChurchApp.getAppContext())
				.unregisterReceiver(AUTH_PROVIDER_RECEIVER);
	}

	/**
	 * The write order must match the read order of readFromParcel and of whatever reads the first
	 * two strings.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		String uriString = feedUri != null ? feedUri.toString() : null;

		dest.writeString(handlerName);
		dest.writeString(uriString);
		dest.writeString(authProviderId);
		dest.writeStringList(authProviderIds);
		dest.writeString(feedCacheKey);
		dest.writeString(dataState.name());
		dest.writeInt(enableCache ? 1 : 0);
		dest.writeInt(isValidatingAuth ? 1 : 0);
		dest.writeInt(hasAttemptedAuthLogin ? 1 : 0);
		dest.writeInt(hasAttemptedAuthRefresh ? 1 : 0);
	}

	protected Uri getRequestUri() {
		return feedUri;
	}

	/**
	 * Returns an empty string, never null, when there is no URI.
	 */
	public String getRequestSource() {
		return getRequestUri() != null ? getRequestUri().toString() : "";
	}

	// -------------- BEGIN BROADCAST RECEIVERS -------------- //

	private BroadcastReceiver AUTH_PROVIDER_RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveAuthEvent(intent);
		}
	};

	// -------------- END BROADCAST RECEIVERS -------------- //
}
