/*
 * Keeps one category of a user's favorites (apps, media items or media series) in step with a
 * remote service, and reuses the table handler to load and parse the list as table rows. add,
 * remove and refresh each record a pending action, set the state to ACTION_PENDING and call
 * loadData. loadData points feedUri at a URL for that action, and getHttpURLConnectionOptions
 * picks the HTTP method and body. Results arrive through FeedLoaded, FeedLoadError or
 * onParseCompleted, and all of them end in onPendingActionRequestFinished. That method shows
 * toasts, updates push registration, broadcasts a refresh event, and starts a refresh after each
 * add or remove. For the apps category, a finished refresh also uploads queued resource requests
 * and keeps the default app in the list.
 */
package com.lanmetra.thechurchapp.handlers.favorites;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.dataObjects.ResourceRequestData;
import com.lanmetra.thechurchapp.dataObjects.SessionConstants;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler.DataState;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.PushRegistration;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.FeedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the uploads it queues, so a completed upload leads to a fresh reload of
 * the list.
 */
public class FavoritesHandler extends TableHandler implements AsyncDataUploader.QueueItem.QueueItemListener {
    private static final String TAG = "FavoritesHandler";

    /**
     * JSON keys used in the ADD request body built by getPayloadForPendingAction.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_APP = "app";
    private static final String KEY_RESOURCE_ID = "resource_id";
    private static final String KEY_IS_HOME = "is_home";

    /**
     * Values for the filter[type] query parameter of a refresh, chosen by getCurrentFilterName.
     */
    private static final String KEY_FILTER_MEDIA_ITEM = "media-item";
    private static final String KEY_FILTER_MEDIA_SERIES = "media-series";

    public static final String EVENT_TAG = "favoritesEvent";
    public static final String EVENT_TYPE = "eventType";

    /**
     * Caps two things: load retries for one action in FeedLoadError, and automatic re-adds of the
     * default app when the list comes back empty.
     */
    private static final int MAX_RETRY_COUNT = 3;

    public enum FavoritesEventType {
        NONE,
        REFRESHED
    }

    /**
     * Collection endpoint read once in the constructor; item URLs are formed as baseUrl/sapId, and
     * a null value stops queuePendingResourceRequests from queuing anything.
     */
    private String baseUrl;
    /**
     * Created lazily on the first queueResourceRequest; holds at most one entry per resourceId and
     * type pair.
     */
    private ArrayList<ResourceRequestData> pendingResourceRequests;
    private FavoritesType favoritesType;
    private PendingActionType pendingActionType;
    private Object pendingActionObject;
    /**
     * Counts retries of the current action only; add, remove and refresh each reset it to zero.
     */
    private int pendingActionRetryCount;
    /**
     * Reset whenever the list has rows or a home app is uploaded, so the empty-list re-add branch
     * can fire at most three times in a row.
     */
    private int prevHomeUploadAttemptCount;

    /**
     * Acts as a one-action lock: add and remove are dropped unless this is READY_FOR_ACTION.
     */
    public FavoritesStatus state = FavoritesStatus.UNKNOWN;

    public FavoritesHandler(FavoritesType type) {
        baseUrl = null;
        favoritesType = FavoritesType.UNKNOWN;
        pendingActionType = PendingActionType.UNKNOWN;
        pendingActionRetryCount = 0;
        prevHomeUploadAttemptCount = 0;

        handlerName = "favorites";
        baseUrl = ApplicationInstance.getRootInstance().getFavoritesUrl();
        favoritesType = type;
        state = FavoritesStatus.READY_FOR_ACTION;

        if (ApplicationInstance.getRootInstance().isFavoritesEnabled()) {
            ArrayList<String> nullParams = new ArrayList<>();
            if (ApplicationInstance.getRootInstance().getFavoritesUrl() == null)
                nullParams.add("favorites_url");
            if (ApplicationInstance.getRootInstance().getAuthManager().getDefaultProvider() == null)
                nullParams.add("auth_providers");

            Log.d(TAG, String.format("Favorites disabled: Missing %s", TextUtils.join(" and ", nullParams)));
        }
    }

    /**
     * Calls made while another action is pending are dropped silently. Marking the data NOT_LOADED
     * before loadData makes the request go out even if the list was loaded before.
     */
    public void add(Object obj) {
        if (state == FavoritesStatus.READY_FOR_ACTION) {
            pendingActionRetryCount = 0;
            state = FavoritesStatus.ACTION_PENDING;
            pendingActionType = PendingActionType.ADD;
            pendingActionObject = obj;
            dataState = DataState.NOT_LOADED;
            loadData();
        }
    }

    /**
     * Matches by resource id (appKey or sapId) against the rows currently loaded, ignoring case.
     */
    public boolean hasResource(Object obj) {
        String resourceId = getResourceIdForObject(obj);
        return hasResourceId(resourceId);
    }

    /**
     * Scans every row without stopping early, so if several apps are flagged as home the last one
     * wins; returns null if there are no rows or no home app.
     */
    public AppHandler getHomeHandler() {
        AppHandler result = null;

        if (tableRows != null) {
            for (TableRow row : tableRows) {
                if (row.getHandler() instanceof AppHandler && ((AppHandler)row.getHandler()).isHome) {
                    result = (AppHandler)row.getHandler();
                }
            }
        }

        return result;
    }

    /**
     * A request that repeats an existing resourceId and type is not added again. Only the stored
     * entry's lastAccessedAt is overwritten, so for one resource viewed twice the later time is
     * kept in a single entry.
     */
    public void queueResourceRequest(ResourceRequestData requestData) {
        if (pendingResourceRequests == null) {
            pendingResourceRequests = new ArrayList<ResourceRequestData>();
        }

        boolean itemExists = false;
        if (pendingResourceRequests.size() > 0) {
            for (ResourceRequestData data : pendingResourceRequests) {
                if (FormatUtil.stringsEqual(data.resourceId, requestData.resourceId) &&
                    FormatUtil.stringsEqual(data.type,       requestData.type)) {

                    itemExists = true;
                    data.lastAccessedAt = requestData.lastAccessedAt;
                    break;
                }
            }
        }

        if (! itemExists) {
            pendingResourceRequests.add(requestData);
        }
    }

    /**
     * Returns null if nothing has ever been queued, and an empty list if entries exist but none
     * match id. The comparison is case-sensitive, unlike the row lookups.
     */
    public List<ResourceRequestData> getPendingResourceRequestsForId(String id) {
        List<ResourceRequestData> result = null;

        if (pendingResourceRequests != null) {
            result = new ArrayList<ResourceRequestData>();
            for (ResourceRequestData data : pendingResourceRequests) {
                if (data.resourceId != null && data.resourceId.equals(id)) {
                    result.add(data);
                }
            }
        }

        return result;
    }

    /**
     * A null id never matches. Otherwise this uses the same case-insensitive comparison as
     * getItemForResourceId.
     */
    private boolean hasResourceId(String resourceId) {
        if (resourceId == null) {
            return false;
        }

        boolean result = false;
        if (tableRows != null) {
            for (TableRow row : tableRows) {
                String compareId = getResourceIdForObject(row);
                if (compareId != null && compareId.equalsIgnoreCase(resourceId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same gating as add. There is no body; the DELETE targets the row's own URL.
     */
    public void remove(Object obj) {
        if (state == FavoritesStatus.READY_FOR_ACTION) {
            pendingActionRetryCount = 0;
            pendingActionType = PendingActionType.REMOVE;
            pendingActionObject = obj;
            state = FavoritesStatus.ACTION_PENDING;
            dataState = DataState.NOT_LOADED;
            loadData();
        }
    }

    /**
     * Error states are not among the cases here, so a refresh does nothing until
     * onPendingActionRequestFinished has returned the state to READY_FOR_ACTION. Clearing both
     * auth-attempt flags gives each refresh a fresh chance at login or token refresh.
     */
    public void refresh() {
        switch (state) {
            case NONE:
            case UNKNOWN:
            case READY_FOR_ACTION:
                hasAttemptedAuthLogin = false;
                hasAttemptedAuthRefresh = false;
                pendingActionRetryCount = 0;
                pendingActionType = PendingActionType.REFRESH;
                state = FavoritesStatus.ACTION_PENDING;
                dataState = DataState.NOT_LOADED;
                loadData();
            break;
            case ACTION_PENDING:
            break;
        }
    }

    @Override
    protected void onAuthRefreshSucceeded(boolean authStateHasChanged) {
        if (authStateHasChanged) {
            dataState = DataState.NOT_LOADED;
            loadData();
        } else {
            if (favoritesType == FavoritesType.APPS) {
                if (state == FavoritesStatus.ACTION_PENDING && pendingActionType == PendingActionType.REFRESH) {
                    // The handler goes back to READY_FOR_ACTION and returns without finishing the
                    // action. Recovery is left to a new guest token, when there are no auth
                    // headers, or to a session reload.
                    if (hasAttemptedAuthRefresh) {
                        state = FavoritesStatus.READY_FOR_ACTION;
                        AuthProvider ap = ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().getAuthManager().getDefaultProvider();
                        if (ap == null || ap.getHeaders() == null) {
                            // No auth headers available, so request a new guest token.
                            ApplicationInstance current = ComponentRegistry.INSTANCE.getSettings().getApplicationInstance();

                            SessionConstants sessionConstants = current.sessionConstants;
                            if (sessionConstants != null) {
                                sessionConstants.setGuestToken(null);
                            }
                            current.downloadSessionFeed(null);
                        } else {
                            ComponentRegistry.INSTANCE.getSettings().reloadSession();
                        }
                        return;
                    }
                }
            }

            state = FavoritesStatus.ERROR_AUTH;
            onPendingActionRequestFinished();
        }
    }

    @Override
    public void FeedLoaded(String feedStr, int responseCode, Map<String, String> headers, boolean isBaseFeed) {
        if (HeaderRegistry.isAuthError(responseCode) && StringUtils.isNotEmpty(authProviderId)) {
            handleAuthErrorResponse(headers);
        } else if (responseCode >= 400) {
            // Pinning the retry count at the maximum means a later FeedLoadError for this action
            // finishes it instead of retrying.
            pendingActionRetryCount = MAX_RETRY_COUNT;
            state = FavoritesStatus.ERROR_DEFAULT;
            onPendingActionRequestFinished();
        } else if (pendingActionType == PendingActionType.ADD || pendingActionType == PendingActionType.REMOVE) {
            onPendingActionRequestFinished();
        } else
            super.FeedLoaded(feedStr, responseCode, headers, isBaseFeed);
    }

    @Override
    public void FeedLoadError(Exception e) {
        super.FeedLoadError(e);
        if (pendingActionRetryCount < MAX_RETRY_COUNT) {
            pendingActionRetryCount++;
            dataState = DataState.NOT_LOADED;
            loadData();
        } else {
            state = FavoritesStatus.ERROR_DEFAULT;
            onPendingActionRequestFinished();
        }
    }

    @Override
    public boolean loadData() {
        ApplicationInstance root = ApplicationInstance.getRootInstance();
        if (root.isFavoritesEnabled()) {
            authProviderId = root.getAuthManager().getDefaultProvider().authProviderId;
            // feedUri must match the pending action before the base class starts the request.
            updateServiceUrl();
            return super.loadData();
        } else {
            onPendingActionRequestFinished();
            return true;
        }
    }

    @Override
    public FeedRequest getHttpURLConnectionOptions() {
        FeedRequest options = super.getHttpURLConnectionOptions();

        options.cacheEnabled = false;
        switch (pendingActionType) {
            case ADD:
                options.contentType = "application/json";
                // Mirrors updateServiceUrl: an object already in the list is PATCHed at its own
                // URL, and a new one is POSTed to the collection URL.
                options.method = hasResource(pendingActionObject) ? "PATCH" : "POST";
                options.body = getPayloadForPendingAction();
            break;
            case REMOVE:
                options.method = "DELETE";
            break;
        }

        return options;
    }

    /**
     * Central completion point for every outcome. It first reacts to success or failure, then
     * moves the state machine on: after ADD or REMOVE it starts a refresh, after a successful apps
     * refresh it runs follow-up uploads, and otherwise it clears the action.
     */
    private void onPendingActionRequestFinished() {
        hasAttemptedAuthLogin = false;

        // ACTION_PENDING still being set here means the request did not fail; error paths change
        // the state before calling in.
        if (state == FavoritesStatus.ACTION_PENDING) {
            if (favoritesType == FavoritesType.APPS &&
                (pendingActionType == PendingActionType.ADD ||
                 pendingActionType == PendingActionType.REMOVE ||
                 pendingActionType == PendingActionType.REFRESH)) {

                // Falls back to the current app when the action object is not an AppHandler, such
                // as for a refresh.
                AppHandler resourceApp = ApplicationInstance.getCurrentInstance();
                if (pendingActionObject instanceof AppHandler) {
                    resourceApp = (AppHandler)pendingActionObject;
                }

                if (pendingActionType == PendingActionType.REMOVE)
                    PushRegistration.unregister(resourceApp);
                else {
                    // A non-container app always registers for push. A container app registers
                    // only for apps present in the loaded favorites list.
                    boolean isListed = !ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().isContainerApp() ||
                                        hasResource(resourceApp);
                    if (isListed)
                        PushRegistration.registerIfNeeded(resourceApp);
                }
            }

            if (pendingActionType == PendingActionType.ADD || pendingActionType == PendingActionType.REMOVE) {
                String message = getMessage(pendingActionObject, pendingActionType);
                if (StringUtils.isNotEmpty(message)) {
                    AppUtil.showAppToast(message);
                }
            } else if (pendingActionType == PendingActionType.REFRESH) {
                if (favoritesType == FavoritesType.APPS) {
                    AsyncDataUploader.getInstance().uploadDeviceStatusMetrics();
                }

                Intent intent = new Intent(EVENT_TAG);
                intent.putExtra(EVENT_TYPE, FavoritesEventType.REFRESHED);

                LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
            }
        } else if (state == FavoritesStatus.ERROR_DEFAULT || state == FavoritesStatus.ERROR_AUTH) {
            if (pendingActionType == PendingActionType.ADD || pendingActionType == PendingActionType.REMOVE) {
                String errorMsg = TheChurchApp.getAppContext().getString(R.string.error_favorites_update);
                AppUtil.showAppToast(errorMsg);
            }
        }

        pendingActionObject = null;

        // Success or failure, an ADD or REMOVE is followed by a reload of the list. refresh()
        // replaces the pending type with REFRESH, so this branch runs only once per action.
        if (pendingActionType == PendingActionType.ADD || pendingActionType == PendingActionType.REMOVE) {
            state = FavoritesStatus.READY_FOR_ACTION;
            refresh();
        } else if (favoritesType == FavoritesType.APPS &&
                   state == FavoritesStatus.ACTION_PENDING &&
                   pendingActionType == PendingActionType.REFRESH) {
            state = FavoritesStatus.READY_FOR_ACTION;

            // Pending resource requests are sent only after a successful refresh with rows,
            // because their ids come from the rows' sapId values.
            if (tableRows != null && tableRows.size() > 0 && pendingResourceRequests != null && pendingResourceRequests.size() > 0) {
                executePendingResourceRequests();
            }

            AppHandler homeHandler = getHomeHandler();
            String defaultAppKey = ApiManager.getDefaultAppKey();

            // A home app in the list that is not yet the default is uploaded as default and
            // favorite.
            if (tableRows != null && tableRows.size() > 0 && homeHandler != null && !ApiManager.isDefaultApp(homeHandler)) {
                prevHomeUploadAttemptCount = 0;
                ApiManager.setDefaultAndFavorite(homeHandler);
            } else if ((tableRows == null || tableRows.size() <= 0) &&
                        ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().isContainerApp() &&
                        StringUtils.isNotEmpty(defaultAppKey) &&
                        prevHomeUploadAttemptCount < MAX_RETRY_COUNT) {

                // Add the default app as a favorite if the user's list is empty.
                //
                // MAX_RETRY_COUNT keeps this branch from firing repeatedly if the
                // request can't be fulfilled.
                AppHandler appInstance;
                // Uses the registered instance when there is one. Otherwise a bare AppHandler
                // carrying just the key is enough, since the payload only needs appKey.
                if (ApplicationInstance.hasInstanceForKey(defaultAppKey)) {
                    appInstance = ApplicationInstance.getInstance(defaultAppKey);
                } else {
                    appInstance = new AppHandler();
                    appInstance.appKey = defaultAppKey;
                }

                prevHomeUploadAttemptCount++;
                // State was set to READY_FOR_ACTION above, so this add is accepted. Its completion
                // triggers another refresh, and if the list is still empty the counter caps the
                // loop at three adds.
                add(appInstance);
            } else if (!ApiManager.getDisabledFlag() &&
                        !ApplicationInstance.getCurrentInstance().isLaunchedFromNetworkApp() &&
                        !ApplicationInstance.getCurrentInstance().isContainerApp() &&
                        !StringUtils.isNotEmpty(defaultAppKey)) {

                // A standalone app that has no default key and was not opened from a network app
                // makes itself the default favorite.
                prevHomeUploadAttemptCount = 0;
                ApiManager.setDefaultAndFavorite(ApplicationInstance.getCurrentInstance());
            } else if (tableRows != null && tableRows.size() > 0) {
                // A non-empty list means the automatic re-add is no longer needed, so its counter
                // starts over.
                prevHomeUploadAttemptCount = 0;
            }

            if (ApplicationInstance.getRootInstance().activeShowcaseHandler == null &&
                state == FavoritesStatus.READY_FOR_ACTION) {
                // Triggers are dispatched only when no showcase is active and the handler is idle.
                AppUtil.dispatchTriggersWhenReady();
            }
        } else {
            // Failed or disabled refreshes, and refreshes for non-app categories, end here and
            // leave the handler idle.
            pendingActionType = PendingActionType.NONE;
            state = FavoritesStatus.READY_FOR_ACTION;
        }
    }

    @Override
    protected void onParseCompleted() {
        super.onParseCompleted();
        onPendingActionRequestFinished();
    }

    @Override
    public boolean parseJson(String jsonString) {
        if (tableRows != null && (jsonString == null || jsonString.length() <= 5)) {
            tableRows = null;
        }

        super.parseJson(jsonString);
        return true;
    }

    @Override
    public void onQueueItemComplete(AsyncDataUploader.QueueItem item, byte[] data) {
        refresh();
    }

    /**
     * Failures are ignored. Those items are queued with retryable set to false, so the request is
     * simply lost.
     */
    @Override
    public void onQueueItemFailed(AsyncDataUploader.QueueItem item, byte[] data) {
    }

    /**
     * Returns the first row whose resource id matches, ignoring case; a null resourceId matches
     * nothing.
     */
    private TableRow getItemForResourceId(String resourceId) {
        if (tableRows == null) {
            return null;
        }

        TableRow result = null;
        for (TableRow row : tableRows) {
            String compareId = getResourceIdForObject(row);
            if (compareId != null && compareId.equalsIgnoreCase(resourceId)) {
                result = row;
                break;
            }
        }
        return result;
    }

    /**
     * Called only when the list is non-null. The first pass fills in missing ids from the matching
     * row's sapId. The second walks backwards so that removing by index does not skip entries.
     * Every entry is removed, including those still without an id, which are dropped. Returns true
     * if at least one PATCH was queued.
     */
    public boolean queuePendingResourceRequests() {
        boolean result = false;
        if (baseUrl != null) {
            for (ResourceRequestData data : pendingResourceRequests) {
                TableRow row = getItemForResourceId(data.resourceId);
                if (row != null && row.sapId != null && data.id == null) {
                    data.id = row.sapId;
                }
            }

            for (int i = pendingResourceRequests.size() - 1; i >= 0 ; i--) {
                ResourceRequestData data = pendingResourceRequests.get(i);

                if (data.id != null) {
                    AsyncDataUploader.QueueItem item = new AsyncDataUploader.QueueItem();
                    AuthProvider ap = ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().getAuthManager().getDefaultProvider();
                    item.authId = (ap != null ? ap.authProviderId : null);
                    // For base URL B and id 42 this PATCHes B/42, the same form as
                    // getServiceUrlForResourceId.
                    item.url = String.format("%s/%s", baseUrl, data.id);
                    item.body = data.toJson();
                    item.method = "PATCH";
                    item.queueId = data.id;
                    item.retryable = false;
                    item.listener = this;

                    AsyncDataUploader.getInstance().queueItem(item);
                    result = true;
                }

                pendingResourceRequests.remove(i);
            }
        }

        return result;
    }

    /**
     * Transmits only when something was actually queued.
     */
    private void executePendingResourceRequests() {
        if (queuePendingResourceRequests()) {
            AsyncDataUploader.transmitQueuedItems();
        }
    }

    @Override
    public boolean authLoginPromptAllowed() {
        return (pendingActionType == PendingActionType.ADD || pendingActionType == PendingActionType.REMOVE);
    }

    /**
     * For REFRESH with APPS the URL is baseUrl?filter[type]=app. For REMOVE, or ADD of an object
     * already listed, it is the row's own URL, which is null if the row has no sapId. Other action
     * types leave feedUri unchanged.
     */
    protected void updateServiceUrl() {
        String url = null;
        switch (pendingActionType) {
            case REFRESH:
                url = String.format("%s?filter[type]=%s", baseUrl, getCurrentFilterName());
            break;
            case ADD:
                if (!hasResource(pendingActionObject)) {
                    url = baseUrl;
                } else {
                    url = getServiceUrlForObject(pendingActionObject);
                }
            break;
            case REMOVE:
                url = getServiceUrlForObject(pendingActionObject);
            break;
            default:
                return;
        }

        feedUri = StringUtils.parseUri(TAG, url);
    }

    /**
     * UNKNOWN yields an empty string, which gives an empty filter value in the refresh URL.
     */
    private String getCurrentFilterName() {
        switch (favoritesType) {
            case APPS:
                return KEY_APP;
            case MEDIA_ITEMS:
                return KEY_FILTER_MEDIA_ITEM;
            case MEDIA_SERIES:
                return KEY_FILTER_MEDIA_SERIES;
        }

        return "";
    }

    /**
     * Null when the resource is not in the loaded list or its row has no sapId.
     */
    private String getServiceUrlForResourceId(String resourceId) {
        String result = null;

        TableRow row = getItemForResourceId(resourceId);
        if (row != null && row.sapId != null) {
            result = String.format("%s/%s", baseUrl, row.sapId);
        }

        return result;
    }

    private String getServiceUrlForObject(Object obj) {
        String resourceId = getResourceIdForObject(obj);
        return getServiceUrlForResourceId(resourceId);
    }

    /**
     * No toast is shown for the default app, or when no name can be found; a null result tells the
     * caller to skip the toast.
     */
    private String getMessage(Object obj, PendingActionType type) {
        String result = null;

        if (!(obj instanceof AppHandler) || !ApiManager.isDefaultApp((AppHandler)obj)) {
            String name = getNameForObject(obj);
            if (name != null) {
                int resourceStringId = (type == PendingActionType.REMOVE ? R.string.favorites_item_removed_format : R.string.favorites_item_added_format);
                String msgFormat = TheChurchApp.getAppContext().getString(resourceStringId);
                result = String.format(msgFormat, name);
            }
        }

        return result;
    }

    /**
     * A row that wraps an AppHandler is identified by its appKey, so it matches an AppHandler
     * passed to add or remove. Other rows are identified by sapId, and any other object gives
     * null.
     */
    private String getResourceIdForObject(Object object) {
        if (object instanceof TableRow) {
            TableRow row = (TableRow)object;
            if (row.getHandler() != null) {
                ActionHandler handler = row.getHandler();
                if (handler instanceof AppHandler)
                    object = handler;
            }
        }

        String result = null;
        if (object instanceof AppHandler) {
            AppHandler appHandler = (AppHandler)object;
            result = appHandler.appKey;
        } else if (object instanceof TableRow) {
            result = ((TableRow)object).sapId;
        }

        return result;
    }

    /**
     * An app's title is available only when an ApplicationInstance is registered for its key;
     * otherwise the result is null.
     */
    private String getNameForObject(Object obj) {
        String name = null;
        if (obj instanceof AppHandler) {
            AppHandler appHandler = (AppHandler)obj;
            if (ApplicationInstance.hasInstanceForKey(appHandler.appKey)) {
                ApplicationInstance app = ApplicationInstance.getInstance(appHandler.appKey);
                name = app.getTitle();
            }
        } else if (obj instanceof TableRow) {
            TableRow row = (TableRow)obj;
            name = row.getName();
        }
        return name;
    }

    /**
     * For an AppHandler the body is {"type":"app","resource_id":<appKey>,"is_home":<is default>};
     * any other object is sent as "{}". Actions other than ADD have no body.
     */
    private byte[] getPayloadForPendingAction() {
        if (pendingActionType != PendingActionType.ADD) {
            return null;
        }

        Object resourceObject = pendingActionObject;
        JsonObject data = new JsonObject();
        if (resourceObject instanceof AppHandler) {
            AppHandler handler = (AppHandler)resourceObject;
            data.add(KEY_TYPE, new JsonPrimitive(KEY_APP));
            data.add(KEY_RESOURCE_ID, new JsonPrimitive(handler.appKey));
            data.add(KEY_IS_HOME, new JsonPrimitive(new Boolean(ApiManager.isDefaultApp(handler))));
        }

        return data.toString().getBytes();
    }
}
