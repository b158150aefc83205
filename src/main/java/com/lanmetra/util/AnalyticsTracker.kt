/*
 * Sends analytics to Firebase. buildDefaultParams gathers app, device and install details, which
 * setUserProperties stores as user properties. logEvent adds the current session and app key to
 * the caller's parameters, then sendEvent turns the map into a Bundle and logs it. Both public
 * methods return at once when ComponentRegistry.INSTANCE.isEnabled is false.
 */
package com.lanmetra.util

import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.ApiManager
import java.util.Locale
import kotlin.math.min

object AnalyticsTracker {

    /**
     * Values may be null, for example root_appkey when there is no root instance; this map only
     * feeds setUserProperties.
     */
    private fun buildDefaultParams(): HashMap<String, String?> {
        val params = HashMap<String, String?>()

        val rootApp = ApplicationInstance.getRootInstance()
        params["root_appkey"] = rootApp?.appKey

        params["app_version"] = "5.11.0"

        params["device_language"] = Locale.getDefault().toString()
        params["device_model"] = Build.MODEL
        params["device_os"] = "Android"
        params["device_os_version"] = Build.VERSION.RELEASE
        params["device_resolution"] = DeviceUtil.deviceResolution()
        params["device_timezone_offset"] = DeviceUtil.timezoneOffset()
        params["device_type"] = DeviceUtil.deviceType()

        params["user_install_id"] = AppUtil.getUserInstallId()

        // app_debug_apputility is either "1" or absent, never "0", because it is only added when
        // the flag is set.
        val isAppUtility = ApiManager.getDisabledFlag()
        if (isAppUtility) {
            params["app_debug_apputility"] = if (isAppUtility) "1" else "0"
        }

        return params
    }

    /**
     * Only String, Boolean, Int and Float values reach the bundle; nulls and values of any other
     * type are left out. For example, a 150-character string keeps its first 100 characters, while
     * a 40-character one is kept whole.
     */
    private fun sendEvent(event: String, params: HashMap<String, Any?>) {
        var bundle: Bundle = Bundle();
        for((key, value) in params){
            when (value) {
                is String -> {
                    // String values are cut to at most 100 characters
                    val string = value as String
                    bundle.putString(key, string.substring(0, min(100, string.length)))
                }
                is Boolean -> bundle.putBoolean(key, value as Boolean)
                is Int -> bundle.putInt(key, value as Int)
                is Float -> bundle.putFloat(key, value as Float)
            }
        }

        TheChurchApp.firebaseAnalytics.logEvent(event, bundle)
    }

    fun setUserProperties() {

        if (!ComponentRegistry.INSTANCE.isEnabled) {
            return
        }

        val params = buildDefaultParams()
        val analytics: FirebaseAnalytics = TheChurchApp.firebaseAnalytics
        for ((key, value) in params) {
            analytics.setUserProperty(key, value)
        }

    }

    fun logEvent(event: String, eventParams: HashMap<String, Any?>?) {

        if (!ComponentRegistry.INSTANCE.isEnabled) {
            return
        }

        // Copying into a new map leaves the caller's map unchanged. session_id and active_appkey
        // are written after the copy, so they replace any caller keys of those names, and they
        // become empty strings when there is no current instance.
        val params = HashMap<String, Any?>()

        if (eventParams != null) {
            params.putAll(eventParams)
        }

        val sessionId = ApplicationInstance.getCurrentInstance()?.sessionId ?: ""
        params["session_id"] = sessionId

        val appKey = ApplicationInstance.getCurrentInstance()?.appKey ?: ""
        params["active_appkey"] = appKey

        sendEvent(event, params)
    }
}
