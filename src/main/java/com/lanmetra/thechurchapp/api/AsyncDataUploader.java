package com.lanmetra.thechurchapp.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.dataObjects.MetricsRequestData;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.LogSink;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.HttpCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles queued asynchronous data uploads to the server.
 */
public enum AsyncDataUploader {
    /**
     * Enum singleton. The constructor runs once, on first access, and restores the persisted queue
     * and in-flight items.
     */
    INSTANCE;

    /**
     * The Constant ASYNC_DATA_QUEUE.
     */
    private static final String ASYNC_DATA_QUEUE = "AsyncDataQueue";

    /**
     * The Constant ASYNC_TRANSMIT_DATA.
     */
    private static final String ASYNC_TRANSMIT_DATA = "AsyncTransmitData";

    /**
     * Value stored for "disabled" in the relevant SharedPreferences Strings
     */
    private static final String STATUS_DISABLED = "disabled";

    /**
     * Value stored for "enabled" in the relevant SharedPreferences Strings
     */
    private static final String STATUS_ENABLED = "enabled";

    /**
     * Value stored for "whitelisted" in the relevant SharedPreferences Strings
     */
    private static final String STATUS_WHITELISTED = "whitelisted";

    private static final String KEY_SAVED_STATUS_NOTIFICATION_PERMISSION = "saved_status_notification_permission";

    private static final String KEY_SAVED_STATUS_POWER_SAVER_MODE = "saved_status_power_saver_mode";

    private static final String KEY_SAVED_STATUS_RESTRICT_BACKGROUND = "saved_status_restrict_background";

    private static final String TAG = "AsyncDataUploader";

    /**
     * Registered before a re-login. It unregisters on the first FINISHED event, so it acts once
     * per registration. On success it resends the whole queue.
     */
    private BroadcastReceiver AUTH_PROVIDER_RECEIVER = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AuthProvider.AuthEventType eventType = (AuthProvider.AuthEventType) intent.getSerializableExtra("eventType");

            if (eventType == AuthProvider.AuthEventType.FINISHED) {
                getInstance().unregisterAuthReceiver();

                Boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    transmitQueuedItems();
                } else {
                    AnalyticsTracker.INSTANCE.logEvent("uploader_error", new HashMap<String, Object>() {
                        {
                            put("error_description", "Failed to refresh auth credentials");
                        }
                    });
                }
            }
        }
    };

    /**
     * The queue.
     */
    private ArrayList<QueueItem> queue;

    /**
     * Items currently being sent, keyed by queueId. They are persisted so that a request cut off
     * by process death is picked up again on the next start.
     */
    private HashMap<String, QueueItem> transmitData;

    /**
     * Instantiates a new async data transmitter.
     */
    AsyncDataUploader() {
        loadQueue();
        if (queue == null) {
            queue = new ArrayList<>();
        } //end if()
        loadTransmitData();
        if (transmitData == null) {
            transmitData = new HashMap<>();
        } //end if()
        // Items still marked in flight from a previous run go back into the queue. Both stores are
        // saved at once so the same items are not moved again on the next start.
        if (!transmitData.isEmpty()) {
            for (QueueItem item : transmitData.values()) {
                queue.add(item);
            } //end for()
            transmitData.clear();
            saveTransmitData();
            saveQueue();
        } //end if()
    }

    public static AsyncDataUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Transmits any and all items immediately in the current queue.
     */
    public static void transmitQueuedItems() {
        // Sends when online, or when anything is still in flight. The queue is cleared and saved
        // straight after the sends start, whatever their outcome. Failed retryable items come back
        // through reportFailure.
        if (NetUtil.isConnected() || !getInstance().getTransmitData().isEmpty()) {

            ArrayList<QueueItem> queue = getInstance().queue;
            for (QueueItem item : queue) {
                item.send();
            } //end for()
            queue.clear();
            getInstance().saveQueue();
        }
    }

    /**
     * Queues up a request to transmit the data asynchronously.
     *
     * @param url       the url to POST the data
     * @param data      the data contents
     * @param queueId   the unique identification of the data item; currently optional
     * @param retryable a flag that if enabled, will re-queue the data item if it fails to upload
     */
    public static void upload(String url, String data, String queueId, boolean retryable) {
        // A null url is ignored.
        if (url != null) {
            getInstance().uploadItem(new QueueItem(url, data, queueId, retryable));
        }
    }

    /**
     * Enqueues and transmits (if online) an async data item.
     *
     * @param item the item
     */
    private void uploadItem(QueueItem item) {
        if (queue == null) {
            queue = new ArrayList<>();
        } //end if()

        // When online, one older queued item with the same queueId is dropped, searching newest
        // first, and the new item is sent at once. When offline, only items with a queueId are
        // queued; the rest are discarded.
        if (NetUtil.isConnected()) {
            if (StringUtils.isNotEmpty(item.queueId)) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    QueueItem queuedItem = queue.get(i);
                    if (queuedItem.queueId.equals(item.queueId) && queuedItem.timestamp < item.timestamp) {
                        queue.remove(i);
                        break;
                    } //end if()
                } //end for()
            } //end if()
            item.send();
        } else if (item.queueId != null) {
            queueItem(item);
        } //end if()
    }

    public ArrayList<QueueItem> getQueue() {
        return queue;
    }

    public HashMap<String, QueueItem> getTransmitData() {
        return transmitData;
    }

    /**
     * Loads queued items.
     */
    private void loadQueue() {
        // A missing preference yields null, and Gson returns null for null input. The constructor
        // then replaces it with an empty list.
        String queueString = TheChurchApp.getDefaultPreferences().getString(ASYNC_DATA_QUEUE, null);
        Type arrayType = new TypeToken<ArrayList<QueueItem>>() {
        }.getType();
        try {
            // Only @Expose fields are stored, so the listener and the auth flags are not restored
            // with an item.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            queue = gson.fromJson(queueString, arrayType);
        } catch (final Exception e) {
            AnalyticsTracker.INSTANCE.logEvent("uploader_error_loadqueue", new HashMap<String, Object>() {{
                put("error_description", e != null && e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
            }});
        }
    }

    private void loadTransmitData() {
        String transmitString = TheChurchApp.getDefaultPreferences().getString(ASYNC_TRANSMIT_DATA, null);
        Type arrayType = new TypeToken<HashMap<String, QueueItem>>() {
        }.getType();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        transmitData = gson.fromJson(transmitString, arrayType);
    }

    /**
     * Enqueues a data string to be uploaded asynchronously.
     *
     * @param item the queue item
     */
    public void queueItem(QueueItem item) {
        // A null item is ignored.
        if (item == null) {
            return;
        } //end if()

        // Keeps one entry per queueId. An existing entry takes the new data only if the new item
        // is newer; an older item never overwrites it. The queue is saved in every case.
        boolean noReplacement = true;
        for (QueueItem queuedItem : queue) {
            if (queuedItem.queueId.equals(item.queueId)) {
                if (queuedItem.timestamp < item.timestamp) {
                    queuedItem.url = item.url;
                    queuedItem.body = item.body;
                    queuedItem.retryable = item.retryable;
                    queuedItem.timestamp = item.timestamp;
                } //end if()
                noReplacement = false;
                break;
            } //end if()
        } //end for()
        if (noReplacement) {
            queue.add(item);
        }
        saveQueue();
    }

    private void registerAuthReceiver() {
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext())
                .registerReceiver(AUTH_PROVIDER_RECEIVER, new IntentFilter("authProviderEvent"));
    }

    private void unregisterAuthReceiver() {
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(AUTH_PROVIDER_RECEIVER);
    }

    private void saveQueue() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String queueString = gson.toJson(queue);
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
        Editor edit = prefs.edit();
        edit.putString(ASYNC_DATA_QUEUE, queueString);
        // commit writes synchronously, so the queue is on disk before this returns.
        edit.commit();
    }

    private void saveTransmitData() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String queueString = gson.toJson(transmitData);
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
        Editor edit = prefs.edit();
        edit.putString(ASYNC_TRANSMIT_DATA, queueString);
        edit.commit();
    }

    /**
     * Adds metric data to the upload queue, merging it into an already queued metrics item if there is one.
     * Returns false if no metrics url is available.
     *
     * @param metricData the metric to queue
     * @param metricsUrl the url to upload to; the app's metrics url is used if empty
     */
    public boolean queueMetric(MetricData metricData, String metricsUrl) {

        MetricsRequestData metricsRequest;
        String metricsJson;
        final boolean useMetricsUrl = StringUtils.isNotEmpty(metricsUrl);
        String url;
        if (useMetricsUrl) {
            url = metricsUrl;
        } else {
            // Get the metrics url from the app structure
            ApplicationInstance application = ApplicationInstance.getRootInstance();
            url = application.getConstant("metrics_url");
            if (!StringUtils.isNotEmpty(url)) {
                return false;
            }
        }  //end if()

        String body = null;
        boolean added = false;
        //Checks if metrics already exist in the queue.
        for (QueueItem item : getQueue()) {

            // All metrics share the queueId "metrics", so they collect into a single queued batch.
            // Each new metric is appended to its JSON body, and the url is moved to the latest
            // one.
            if ("metrics".equals(item.queueId)) {
                // There's already a queued item to upload metrics, so we'll add this
                metricsRequest = new MetricsRequestData();
                metricsRequest.parseJson(item.body);
                metricsRequest.addMetric(metricData);
                item.body = metricsRequest.toJson();
                //Use the current metrics url for the queued item
                item.url = url;
                added = true;
                break;
            }
        }//end for()

        // Otherwise create a new metrics queue item
        if (added) {

            saveQueue();
        } else {
            metricsRequest = new MetricsRequestData();
            metricsRequest.addMetric(metricData);

            body = metricsRequest.toJson();

            // The no-argument constructor leaves timestamp at 0. No "metrics" item is queued at
            // this point, so queueItem adds this one as a new entry.
            QueueItem queueItem = new QueueItem();

            // The default provider's id is stored so that an auth error on upload can re-login
            // through the same provider.
            AuthProvider authProvider = ComponentRegistry.Companion.getCurrent().getSettings().getAuthManager()
                    .getDefaultProvider();
            String authId = null;
            if (authProvider != null) {
                authId = authProvider.authProviderId;
            }
            queueItem.authId = authId;
            queueItem.body = body;
            queueItem.queueId = "metrics";
            queueItem.method = "POST";
            queueItem.url = url;
            queueItem.retryable = true;

            queueItem(queueItem);
        }
        // True means the metric was queued, not that it was sent.
        return true;
    }

    /**
     * Adds metric data to the queue if it differs from the stored previous status of the corresponding metric
     *
     * @param metricData the metric data to be added to queue
     * @param prefsKey   the key that the current version of the metric should be stored as
     * @return boolean - whether anything was added to the queue
     */
    public boolean queueMetricIfChanged(MetricData metricData, String prefsKey) {
        if (metricData == null) {
            return false;
        }

        // Get the metric's current state
        String currentMetricAsString = TheChurchApp.getNoBackupPreferences().getString(prefsKey, null);
        // The new state is stored before queueing, so a change is recorded once, even if
        // queueMetric finds no url. Example: "enabled" is stored; the next run that reads
        // "enabled" again returns false.
        if (currentMetricAsString == null || !currentMetricAsString.equals(metricData.action)) {
            // Save the current state for future runs
            TheChurchApp.getNoBackupPreferences().edit().putString(prefsKey, metricData.action).commit();
            return queueMetric(metricData, null);
        }

        return false;
    }

    /**
     * Gather some device status info that we're interested in, comparing it with previous stored statuses
     * and queueing up metrics if anything changed.
     */
    public void uploadDeviceStatusMetrics() {

        //Initialize whether this queued up any new metrics
        boolean hasQueuedItems = false;

        //Reused for each distinct queueing action
        MetricData metricData = new MetricData();

        //Notification permissions status
        boolean notificationsEnabled = NotificationManagerCompat.from(TheChurchApp.getAppContext()).areNotificationsEnabled();
        metricData.type = "notification_permission_status";
        metricData.action = notificationsEnabled ? STATUS_ENABLED : STATUS_DISABLED;
        // First result, so this assigns rather than ORs.
        hasQueuedItems = queueMetricIfChanged(metricData, KEY_SAVED_STATUS_NOTIFICATION_PERMISSION);

        //Power saver mode status
        PowerManager pm = (PowerManager) TheChurchApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            metricData.type = "low_power_mode_status";
            boolean existingPowerSaverMode = pm.isPowerSaveMode();
            metricData.action = existingPowerSaverMode ? STATUS_ENABLED : STATUS_DISABLED;
            boolean justQueued = queueMetricIfChanged(metricData, KEY_SAVED_STATUS_POWER_SAVER_MODE);
            hasQueuedItems = hasQueuedItems || justQueued;
        }


        // getRestrictBackgroundStatus exists only from API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Whether the user has permitted the app to only use data when in the foreground
            ConnectivityManager cm = (ConnectivityManager) TheChurchApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                metricData.type = "restrict_background_status";
                String data_saver_status = null;
                switch (cm.getRestrictBackgroundStatus()) {
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                        data_saver_status = STATUS_ENABLED;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        data_saver_status = STATUS_WHITELISTED;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        data_saver_status = STATUS_DISABLED;
                        break;
                    default:
                        //Don't assign if unrecognized status.
                        break;
                }
                //Only attempt queuing if we actually assigned
                if (data_saver_status != null) {
                    metricData.action = data_saver_status;
                    boolean justQueued = queueMetricIfChanged(metricData, KEY_SAVED_STATUS_RESTRICT_BACKGROUND);
                    hasQueuedItems = hasQueuedItems || justQueued;
                }
            }
        }

        //Upload all queued items (only if queue has been updated)
        if (hasQueuedItems) {
            transmitQueuedItems();
        }

    }

    /**
     * Queues the metric and transmits the queue if the metric was queued.
     *
     * @param metricData the metric to upload
     * @param metricsUrl the url to upload to; the app's metrics url is used if empty
     */
    public void uploadMetric(MetricData metricData, String metricsUrl) {

        //Respects metricsUrl being used for this metric's upload
        boolean metricsQueued = queueMetric(metricData, metricsUrl);

        //Upload metrics (only if any metrics added to queue)
        if (metricsQueued) {
            transmitQueuedItems();
        }
    }

    /**
     * A single upload request that can be queued and persisted.
     */
    public static class QueueItem {

        /**
         * Identifier used to track queued items and replace duplicates.
         */
        @Expose
        public String queueId;

        /**
         * The request body.
         */
        @Expose
        public String body;

        /**
         * The timestamp.
         */
        @Expose
        public long timestamp;

        /**
         * The url.
         */
        @Expose
        public String url;

        /**
         * Set to "POST" by the url constructor. send skips an item with a null body unless this is
         * "DELETE".
         */
        @Expose
        public String method;

        /**
         * Provider id used both for request headers and for re-login after an auth error.
         */
        @Expose
        public String authId;

        @Expose
        public boolean retryable = true;

        /**
         * The queue complete listener.
         */
        public QueueItemListener listener;

        /**
         * Not persisted. It allows one re-login attempt per item instance; a second auth error
         * only reports failure.
         */
        private boolean authRetryInProgress;

        /**
         * Recorded on each send for failure analytics.
         */
        private boolean requestHadAuthorization;

        /**
         * Instantiates a new queue item.
         */
        public QueueItem() {
            super();
        }

        /**
         * Instantiates a new queue item.
         *
         * @param url       the url
         * @param body      the body
         * @param queueId   the queue ID
         * @param retryable the retryable flag. If enabled, will re-queue item if failed
         */
        public QueueItem(String url, String body, String queueId, boolean retryable) {
            super();

            this.url = url;
            method = "POST";
            this.body = body;
            this.queueId = queueId;
            this.retryable = retryable;
            // Used to decide which of two items with the same queueId is newer.
            timestamp = System.currentTimeMillis();
        }

        private void retryWithAuth(List<String> providerIds, final int errorCode) {
            if (authRetryInProgress) {
                reportFailure(null, errorCode, null);
                return;
            }
            authRetryInProgress = true;

            AuthProvider provider = ComponentRegistry.Companion.getCurrent().getSettings().getAuthManager()
                    .getProvider(authId);
            if (provider != null) {
                getInstance().registerAuthReceiver();

                // Login is started only if the current user has a token. Failure is reported
                // either way, so a retryable item is re-queued, and the receiver resends it if
                // login succeeds.
                if (ApplicationInstance.getCurrentInstance().getAppUser().getSapToken() != null) {
                    provider.login(null, providerIds, false, ComponentRegistry.Companion.getCurrent().getContext());
                }

                reportFailure(null, errorCode, null);
            }
        }

        /**
         * Report failure.
         */
        public void reportFailure(byte[] data, final int errorCode, final Exception error) {
            boolean willRetry = false;
            // Queue the item for retry if it has an ID and is set to be retryable
            if (StringUtils.isNotEmpty(queueId) && retryable) {
                getInstance().queueItem(this);
                willRetry = true;
            } else {
                if (listener != null) {
                    listener.onQueueItemFailed(this, data);
                } //end if()
            }

            // Track the failure
            final String description;
            if (error != null) {
                description = error.getLocalizedMessage();
            } else {
                // Example: errorCode 401 gives "401". onFailure passes 0, so in that case the
                // message comes from the exception instead.
                description = String.format(Locale.US, "%d", errorCode);
            }

            final boolean retry = willRetry;
            AnalyticsTracker.INSTANCE.logEvent("uploader_error", new HashMap<String, Object>() {
                {
                    put("error_code", errorCode);
                    put("error_description", description);
                    put("url", QueueItem.this.url);
                    put("method",
                            QueueItem.this.method == null ? "" : QueueItem.this.method);
                    put("queue_id",
                            QueueItem.this.queueId != null ? QueueItem.this.queueId : "");
                    put("will_retry", retry);
                    put("request_had_authorization", requestHadAuthorization);
                }
            });

            // Log to device
            LogSink.log(TAG, String.format("Failed in uploading to: %s, reason: %s, will retry: %s", url, description,
                    willRetry ? "yes" : "no"));
        }

        /**
         * Send request to transmit item.
         */
        public void send() {

            //Skip requests with no body unless they are DELETE requests.
            if (body == null && !"DELETE".equals(method)) {
                return;
            } //end if()

            final FeedRequest req = new FeedRequest();
            req.loadExpires = false;
            req.contentType = "application/json";
            req.method = method;
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            req.postData = body != null ? body.getBytes() : null;

            // Log to device
            if (body != null) {
                LogSink.log(TAG, "Uploading: " + body);
            }

            // Add authentication headers if possible
            AuthProvider authProvider = ComponentRegistry.Companion.getCurrent().getSettings().getAuthManager()
                    .getProvider(authId);
            if (authProvider != null) {
                req.headers = authProvider.getHeaders();
            }
            // Provider headers are set first, then the app auth header is added to them.
            req.headers = TheChurchApp.addAuthHeader(req.headers);
            requestHadAuthorization = TheChurchApp.hasAuthHeader(req.headers);

            // Marked in flight before the request starts, so a process death mid-request leaves it
            // for the constructor to restore. Every callback removes the mark. A second send with
            // the same queueId replaces the entry.
            if (StringUtils.isNotEmpty(queueId)) {
                HashMap<String, QueueItem> map = getInstance().getTransmitData();
                map.put(queueId, this);
                getInstance().saveTransmitData();
            }

            ComponentRegistry.createDownloader(new HttpCallback() {
                @Override
                public void onFailure(Exception error) {
                    if (StringUtils.isNotEmpty(queueId)) {
                        HashMap<String, QueueItem> map = getInstance().getTransmitData();
                        map.remove(queueId);
                        getInstance().saveTransmitData();
                    }
                    reportFailure(null, 0, error);
                }

                @Override
                public void onCancelled() {
                    if (StringUtils.isNotEmpty(queueId)) {
                        HashMap<String, QueueItem> map = getInstance().getTransmitData();
                        map.remove(queueId);
                        getInstance().saveTransmitData();
                    }
                }

                @Override
                public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache,
                                       boolean existsOnNetwork) {
                    if (StringUtils.isNotEmpty(queueId)) {
                        HashMap<String, QueueItem> map = getInstance().getTransmitData();
                        map.remove(queueId);
                        getInstance().saveTransmitData();
                    }
                    if (HeaderRegistry.isErrorCode(statusCode)) {
                        if (HeaderRegistry.isAuthError(statusCode) && authId != null) {
                            // The header lists provider ids separated by commas without trimming.
                            // Example: "a,b" gives ["a", "b"].
                            String providerIdsString = FormatUtil.findValueIgnoreCase("sap_login_provider_ids",
                                    headers);
                            List<String> providerIds = null;
                            if (StringUtils.isNotEmpty(providerIdsString)) {
                                providerIds = Arrays.asList(providerIdsString.split(","));
                            }
                            retryWithAuth(providerIds, statusCode);
                        } else {
                            reportFailure(data, statusCode, null);
                        }
                    } else {
                        // Log to device
                        LogSink.log(TAG, "Succeeded in uploading to: " + url);
                        if (listener != null) {
                            listener.onQueueItemComplete(QueueItem.this, data);
                        } //end if()
                    }
                }
            }).load(url, null, req);

        }

        /**
         * Receives the result of a queue item upload.
         */
        public interface QueueItemListener {

            /**
             * Queue item complete.
             *
             * @param item the item
             * @param data the data
             */
            void onQueueItemComplete(QueueItem item, byte[] data);

            /**
             * Queue item failed.
             *
             * @param item the item
             * @param data the data
             */
            void onQueueItemFailed(QueueItem item, byte[] data);

        }

    }


}
