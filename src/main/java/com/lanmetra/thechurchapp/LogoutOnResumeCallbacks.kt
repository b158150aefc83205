package com.lanmetra.thechurchapp

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Sends a logout module command through the React Native bridge once [MainActivity] resumes, then unregisters itself.
 *
 * @constructor creates a new instance
 * @property accessToken User access token.
 */
class LogoutOnResumeCallbacks(private val accessToken: String?) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Only the main activity starts the logout. Resumes of other activities leave this registered,
     * so it keeps waiting.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (activity is MainActivity) {
            val launchOptions = Bundle()
            launchOptions.putString("accessToken", accessToken)

            val moduleCommand = Bundle()
            moduleCommand.putString("name", "logout")

            launchOptions.putBundle("moduleCommand", moduleCommand)

            ReactPlatformBridge.startReactView(activity, launchOptions)

            // Unregistering after the first matching resume sends the logout command once, not on
            // every later resume.
            TheChurchApp.getInstance().unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
