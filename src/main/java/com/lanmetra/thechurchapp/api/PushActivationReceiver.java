package com.lanmetra.thechurchapp.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.util.StringUtils;

/**
 * Used as a custom action handler for when a user interacts with a Push Notification.
 * This will handle the metric upload then routes the user to the relevant Activity
 * (Specified in the Intent from the data found when the notification was received)
 */
public final class PushActivationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Create a metric and upload
        String messageId = intent.getStringExtra("id");
        // A metric is sent only when the message id is non-empty. The forward to the splash screen
        // always happens.
        if (StringUtils.isNotEmpty(messageId)) {
            MetricData metricData = new MetricData();
            metricData.type = "notification_event";
            metricData.subtype = intent.getStringExtra("subtype");
            metricData.action = "opened";
            metricData.id = messageId;
            // If metrics_url is missing or empty, queueMetric falls back to the app's metrics url.
            String metricsUrl = intent.getStringExtra("metrics_url");
            AsyncDataUploader.getInstance().uploadMetric(metricData, metricsUrl);
        }

        // Forward the intent to the splash screen
        Context appContext = TheChurchApp.getAppContext();
        // The incoming intent is reused with its extras. NEW_TASK is required to start an activity
        // from the application context, and setFlags replaces any flags it had.
        intent.setClass(appContext, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
