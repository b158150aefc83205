package com.lanmetra.thechurchapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.ReactDelegate
import java.util.concurrent.atomic.AtomicReference

/**
 * React Native host lifecycle management. This [Application.ActivityLifecycleCallbacks] implementation tracks a specific host [Activity],
 * forwards its resume, pause and destroy events to the React host, and clears the React host once that [Activity] is destroyed.
 */
class ReactHostActivityCallbacks(
    private val hostActivity: Activity,
    private val reactHost: AtomicReference<ReactDelegate?>
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        // Lifecycle callbacks arrive for every activity in the app. Only the tracked host's events
        // reach the React host.
        if (hostActivity == activity) {
            reactHost.get()?.onHostResume()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (hostActivity == activity) {
            reactHost.get()?.onHostPause()
        }
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (hostActivity == activity) {
            reactHost.get()?.onHostDestroy()
            // Clearing the shared reference keeps later events from reaching a destroyed host.
            // Other holders of this reference see null from now on.
            reactHost.set(null)

            // Unregistering lets the application drop this object and the activity it holds.
            TheChurchApp.getInstance().unregisterActivityLifecycleCallbacks(this)
        }
    }
}
