package com.lanmetra.thechurchapp

import com.facebook.react.bridge.Callback
import com.lanmetra.thechurchapp.media.NowPlayingParams

/**
 * Runnable to fetch media player state, and then applies the current [NowPlayingParams] to the specified React Native [Callback].
 *
 * @constructor Creates a new instance of [MediaStateCallbackRunnable]
 * @property callback call to fire with state info
 */
internal class MediaStateCallbackRunnable(private val callback: Callback) :
    Runnable {
    /** Fetch the current params and invoke the [callback] [Callback]. */
    override fun run() {
        val params = NowPlayingParams.getCurrentParams()

        // A React Native Callback may be invoked only once, so each instance serves a single
        // request.
        callback(params)
    }
}
