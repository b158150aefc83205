/*
 * Turns a push payload into a shown Android notification and reports "received" and "displayed"
 * metrics. `navigate` goes straight to `onParseCompleted` when a body is already present and
 * otherwise loads the feed. `onParseCompleted` sends the received metric and then builds the
 * notification on an `AsyncTask`, because the image load in `generateNotification` blocks. Tapping
 * the notification broadcasts to `PushActivationReceiver` with the actions JSON, id, metrics URL
 * and subtype as extras. The notification id and the PendingIntent request code come from the same
 * content hash, so a repeat of the same notification replaces the earlier one.
 */
package com.lanmetra.thechurchapp.handlers.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.api.PushActivationReceiver;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.UriTypeAdapter;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.FeedRequest;

import java.util.List;

public class NotificationHandler extends NavigationHandler
{
    private static final String NOTIFICATION_CHANNEL_NAME = "Push Notifications";

    public static final String TAG = "NotificationHandler";
    /**
     * Pixel size, used for both width and height, when choosing and loading the large icon.
     */
    public static final int IMAGE_SIZE = 256;
    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandlerCreator();

    @Expose
    @SerializedName("metrics_url")
    public String metricsUrl;

    @Expose
    public String subtype;

    @Expose
    public ImageSet images;

    @Expose
    public String title;

    @Expose(serialize = true, deserialize = true)
    public String body;

    @Expose(serialize = true, deserialize = true)
    public String subtitle;

    @Expose
    public List<ActionHandler> actions;

    public static final String NOTIFICATION_CHANNEL_ID = "sapPushNotifications";

    /**
     * Must run off the main thread, because the Glide get() call waits for the bitmap; a payload
     * with no body shows nothing.
     */
    private void generateNotification(Context context)
    {
        if(!hasContent()) return;

        // load bitmap
        Bitmap scaledBitmap = null;

        if(images != null)
        {
            String largestImageUri = images.getOptimalUrlString(IMAGE_SIZE, IMAGE_SIZE, null);

            try
            {
                AppRequestManager glideProvider = GlideProvider.withContext(context);
                Bitmap largeImage = GlideImageLoader.loadBitmap(largestImageUri, glideProvider).submit(IMAGE_SIZE, IMAGE_SIZE).get();
                scaledBitmap = largeImage;
            }
            catch (Exception e)
            {
                // A failed image load is only logged; the notification is still shown without a
                // large icon.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }

        // Cleans up notification channels
        AppUtil.cleanupNotificationChannels();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // create the channel if necessary
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
        {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // setup broadcast receiver
        Intent notificationIntent = new Intent(context, PushActivationReceiver.class);
        // Returns null when there are no actions, and in that case the "actions" extra is left
        // off.
        String actionsJson = getActionsJsonData();

        if (actionsJson != null)
        {
            notificationIntent.putExtra("actions", actionsJson);
        }

        if (StringUtils.isNotEmpty(identifier))
        {
            notificationIntent.putExtra("id", identifier);
        }

        if (StringUtils.isNotEmpty(metricsUrl))
        {
            notificationIntent.putExtra("metrics_url", metricsUrl);
        }

        if (StringUtils.isNotEmpty(subtype))
        {
            notificationIntent.putExtra("subtype", subtype);
        }

        // without a title, older versions use the application name
        if (title == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            title = TheChurchApp.getAppContext().getResources().getString(R.string.app_name);
        }

        // the request id is derived from the notification's content
        int requestId = getRequestHash();
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // build
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setSubText(subtitle);
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setLargeIcon(scaledBitmap);
        builder.setOnlyAlertOnce(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationCompat.BigTextStyle bigTextStype = new NotificationCompat.BigTextStyle();
        bigTextStype.bigText(body);
        bigTextStype.setBigContentTitle(title);
        builder.setStyle(bigTextStype);

        builder.setTicker(body);
        builder.setWhen(System.currentTimeMillis());

        // Before O, priority controls heads-up display; from O onward the channel's
        // IMPORTANCE_HIGH does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        // show
        Notification notification = builder.build();
        notificationManager.notify(requestId, notification);

        // upload metrics
        if (StringUtils.isNotEmpty(identifier))
        {
            MetricData metricData = new MetricData();
            metricData.type = "notification_event";
            metricData.subtype = subtype;
            metricData.action = "displayed";
            metricData.id = identifier;

            AsyncDataUploader.getInstance().uploadMetric(metricData, metricsUrl);
        }
    }
    
    private void generateNotificationAsync(final Context context)
    {
        // Any exception thrown while building is logged and swallowed, so a bad payload cannot
        // crash the background task.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    generateNotification(context);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Failed to generate notification: " + e.getLocalizedMessage());
                }

                return null;
            }
        }.execute();
    }

    private final String getActionsJsonData()
    {
        GsonBuilder builder = new GsonBuilder();
        // Only fields marked @Expose are serialized, and URIs go through the app's own adapter.
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.registerTypeAdapterFactory(UriTypeAdapter.FACTORY);
        String result = actions == null || actions.isEmpty() ? null : builder.create().toJson(actions);

        return result;
    }

    /**
     * With an identifier whose hash is 100, the result is 131; if that hash is 0, the result is
     * 961 + 31·hash(body) + hash(actions JSON), and int overflow wraps.
     */
    private final int getRequestHash()
    {
        // get hashcode based on identifier
        int target = StringUtils.stringHash(identifier);

        if (target == 0)
        {
            // fallback, just use body and actions json
            final int prime = 31;
            target = 1;
            target = prime * target + StringUtils.stringHash(body);
            target = prime * target + StringUtils.stringHash(getActionsJsonData());
        }
        else
        {
            target = 31 + target;
        }

        return target;
    }

    private boolean hasContent()
    {
        return StringUtils.isNotEmpty(body);
    }

    @Override
    public FeedRequest getHttpURLConnectionOptions()
    {
        FeedRequest result = super.getHttpURLConnectionOptions();
        // Caching is turned off so every load of a notification feed goes to the network.
        result.allowCache = false;
        return result;
    }

    @Override
    public void navigate(Context context, int flags, int transitionAnimation)
    {
        // With neither a feed URI nor a body there is nothing to show.
        if(StringUtils.isEmpty(feedUri) && !hasContent())
        {
            return;
        }
        
        // The state is reset to NOT_LOADED before either path, so the same handler can be
        // navigated more than once.
        dataState = ActionHandler.DataState.NOT_LOADED;
        
        if(hasContent())
        {
            // An inline body skips the feed load and goes straight to displaying the notification.
            onParseCompleted();
        }
        else if(!StringUtils.isEmpty(feedUri))
        {
            loadData();
        }
    }

    @Override
    protected void onParseCompleted()
    {
        super.onParseCompleted();

        // upload metrics
        if (StringUtils.isNotEmpty(identifier))
        {
            MetricData metricData = new MetricData();
            metricData.type = "notification_event";
            metricData.subtype = subtype;
            metricData.action = "received";
            // The received metric also carries the command as its context, which the displayed
            // metric does not.
            metricData.context = command;
            metricData.id = identifier;

            AsyncDataUploader.getInstance().uploadMetric(metricData, metricsUrl);
        }

		// Show the generated notification
        Context context = TheChurchApp.getAppContext();
        generateNotificationAsync(context);
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        // The two extra fields are read after the superclass fields, in the same order
        // writeToParcel writes them; changing either method alone would misread the parcel.
        super.readFromParcel(source);
        metricsUrl = source.readString();
        subtype = source.readString();
    }

    @Override
    protected boolean shouldLogFeedLoadError()
    {
        // Feed load failures for notifications are always logged.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(metricsUrl);
        dest.writeString(subtype);
    }

}
