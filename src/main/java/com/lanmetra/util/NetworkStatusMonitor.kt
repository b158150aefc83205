/*
 * Tracks whether the device has a network and whether internet access is confirmed. It folds the
 * two into an Online, Limited or Offline state and reports that state through the current app
 * instance's connection bar. The ConnectivityManager callback and setInternetValidated feed the
 * flags. scheduleStatusUpdate derives the state and, only when it changes, posts a delayed update
 * on the main looper. A lost network makes the monitor stop and restart itself while an activity
 * is current.
 */
package com.lanmetra.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.AsyncDataUploader

object NetworkStatusMonitor {
    private var networkCallback: NetworkStateCallback? = null
    private var connectionState = ConnectionState.Online
    private val handler = Handler(Looper.getMainLooper())
    private val statusRunnable: Runnable = StatusUpdateRunnable

    /**
     * Both flags start true, matching the initial Online state, so no update is posted until one
     * of them changes.
     */
    private var internetValidated = true
    private var networkAvailable = true

    fun setInternetValidated(value: Boolean) {
        internetValidated = value
        scheduleStatusUpdate()
    }

    fun setNetworkAvailable(value: Boolean) {
        // Only records the flag; the callback calls scheduleStatusUpdate itself afterwards.
        networkAvailable = value
    }

    private fun showStatusBar() {
        val inst = ComponentRegistry.settings.getCurrentInstance()
        when (connectionState) {
            ConnectionState.Online -> {
                // Back online, an instance whose structure has no content restarts the app; queued
                // uploads are then sent and showConnectionBar gets false flags and an Online
                // label.
                inst.getStructure()?.let {
                    if (!it.hasContent()) TheChurchApp.restartApp(TheChurchApp.getContext())
                }
                AsyncDataUploader.transmitQueuedItems()
                inst.showConnectionBar(false, false, false, "Online")
            }
            ConnectionState.Limited -> inst.showConnectionBar(true, true, true, "Trying to connect...")
            ConnectionState.Offline -> inst.showConnectionBar(true, false, false, "Offline")
            else -> {}
        }
    }

    private fun scheduleStatusUpdate() {
        val newConnectionState = when {
            // E.g. a network that is up but unvalidated gives Limited, and no network gives
            // Offline whatever the validation flag says.
            networkAvailable && internetValidated -> ConnectionState.Online
            networkAvailable && !internetValidated -> ConnectionState.Limited
            else -> ConnectionState.Offline
        }

        if (newConnectionState != connectionState) {
            connectionState = newConnectionState
            // Pending updates are cancelled first, so several changes within 2000 ms produce one
            // main-thread update that reads the latest state.
            handler.removeCallbacks(statusRunnable)
            handler.postDelayed(statusRunnable, 2000)
        }
    }

    private object StatusUpdateRunnable : Runnable {
        override fun run() {
            showStatusBar()
        }
    }

    fun startMonitoring() {
        // The callback object is reused across restarts, and the connection flag is read up front
        // so the state reflects the device before any callback arrives.
        if (networkCallback == null) networkCallback = NetworkStateCallback()
        networkAvailable = NetUtil.isConnected()
        scheduleStatusUpdate()
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .build()
        val cm = (TheChurchApp.getContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.registerNetworkCallback(request, networkCallback!!)
    }

    fun stopMonitoring() {
        if (networkCallback == null) return
        val cm = (TheChurchApp.getContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.unregisterNetworkCallback(networkCallback!!)
        networkCallback = null
    }

    class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network) {
            setNetworkAvailable(true)
            scheduleStatusUpdate()
        }

        override fun onLost(network: android.net.Network) {
            setNetworkAvailable(false)
            scheduleStatusUpdate()

            // Re-register the network callback on the main thread
            Handler(Looper.getMainLooper()).post(NetworkRestartRunnable)
        }

        private object NetworkRestartRunnable : Runnable {
            override fun run() {
                if (TheChurchApp.getCurrentActivity() != null) {
                    // Skipped when no activity is current; otherwise the callback is unregistered
                    // and a fresh one registered.
                    NetworkStatusMonitor.stopMonitoring()
                    NetworkStatusMonitor.startMonitoring()
                }
            }
        }
    }
}
