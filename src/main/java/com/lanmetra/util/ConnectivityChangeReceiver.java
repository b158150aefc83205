/*
 * Handles each connectivity-change broadcast by querying the system connectivity service for
 * network state and logging a debug line.
 */
package com.lanmetra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Broadcast receiver for connectivity changes.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver
{
// ======= BroadcastReceiver Overrides
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is looked up from the context passed with each broadcast, so the receiver
        // keeps no state.
        ConnectivityManager conmgr  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        conmgr.getActiveNetworkInfo();

        // Queries the cellular network specifically.
        conmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        LogUtil.d("ConnectivityChange", "Broadcast received");
    }
}
