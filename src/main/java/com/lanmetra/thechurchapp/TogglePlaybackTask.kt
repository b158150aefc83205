/*
 * Singleton Runnable calling togglePlayPause on the MediaItem instance when run.
 */
package com.lanmetra.thechurchapp

import com.lanmetra.thechurchapp.media.MediaItem

internal object TogglePlaybackTask : Runnable {
    override fun run() = MediaItem.getInstance().togglePlayPause()
}
