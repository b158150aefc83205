/*
 * Builds the top bar of the media player screen: the current item's title and subtitle, a cast
 * route menu, a give button, a playlist button and a close button. Every value it shows is read
 * from the MediaItem singleton each time refreshState is called. commonInit wires the buttons once
 * and calls refreshState for the first binding. The playlist dialog is created on the first
 * playlist tap, dismissed and refreshed on later taps, and dropped by release, which also detaches
 * the click listeners.
 */
package com.lanmetra.thechurchapp.media

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.ligonier.R
import com.lanmetra.util.MediaPlayerState
import com.lanmetra.util.ViewUtils
import com.lanmetra.util.cast.CastUtil

class MediaTopControls(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    private var playbackState = MediaPlayerState.Idle
    private var playlistDialog: PlaylistDialog? = null

    init {
        commonInit()
    }

    private fun commonInit() {
        ViewUtils.inflateLayout(R.layout.media_top_controls, this, context)
        // In the layout editor only the inflated views appear; no listeners, cast menu or media
        // state are set up.
        if (isInEditMode) {
            return
        }

        findViewById<ActionMenuView>(R.id.media_route_action_menu_view)?.let {
            CastUtil.addCastMenuItem(it.menu, context)
        }

        findViewById<ImageButton>(R.id.media_playlist_button)?.setOnClickListener {
            updatePlaylistDialog()
            playlistDialog?.show()
        }

        findViewById<ImageButton>(R.id.media_close_button)?.setOnClickListener(CloseButtonListener)

        refreshState()
    }

    private fun bindGiveButton() {
        findViewById<ImageButton>(R.id.media_give_button)?.let {
            val item = MediaItem.getInstance().currentItem
            val giveAction = item?.activeMediaItem?.giveAction
            it.setOnClickListener(GiveButtonListener(giveAction))
            // Shown only when the active item has a give action and isLocalPlayback is true; the
            // listener is replaced on every rebind.
            ViewUtils.setVisible(it, giveAction != null && MediaItem.getInstance().isLocalPlayback)
        }
    }

    private fun updatePlaylistDialog() {
        if (findViewById<View>(R.id.media_playlist_button) != null) {
            // An existing dialog is dismissed and its list refreshed before the click handler
            // shows it again; the first tap creates it instead.
            playlistDialog?.apply {
                dismiss()
                refreshPlaylist()
            } ?: run {
                playlistDialog = PlaylistDialog(context)
            }
        }
    }

    private fun bindTitles() {
        val mediaItem = MediaItem.getInstance().currentItem
        val title: String?
        val subtitle: String?

        if (MediaItem.getInstance().preferVideo) {
            subtitle = mediaItem?.subtitle
            title = mediaItem?.title
        } else {
            title = null
            subtitle = null
        }

        ViewUtils.setTextOrHide(findViewById<TextView>(R.id.title), title, true)
        ViewUtils.setTextOrHide(findViewById<TextView>(R.id.subtitle), subtitle, true)
    }

    fun release() {
        findViewById<ImageButton>(R.id.media_playlist_button)?.setOnClickListener(null)
        playlistDialog?.clearAdapter()
        playlistDialog = null
        findViewById<ImageButton>(R.id.media_give_button)?.setOnClickListener(null)
    }

    fun dismissPlaylistDialog() {
        playlistDialog?.dismiss()
    }

    fun refreshState() {
        val oldState = playbackState
        playbackState = MediaItem.getInstance().state
        // Give button and titles are rebound only on the first refresh, because playbackState
        // starts as Idle, or when the new state is Preparing; e.g. a change from Playing to Paused
        // leaves them as they were.
        if (oldState == MediaPlayerState.Idle || playbackState == MediaPlayerState.Preparing) {
            bindGiveButton()
            bindTitles()
        }
        // The playlist button is visible only with at least two items, e.g. a playlist size of 1
        // hides it.
        ViewUtils.setVisible(findViewById(R.id.media_playlist_button), MediaItem.getInstance().getPlaylistSize() > 1)
        playlistDialog?.let { it.refreshPlaylist() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) {
            return
        }
        // Any open playlist dialog is dismissed once the view leaves its window.
        playlistDialog?.dismiss()
    }

    private object CloseButtonListener : View.OnClickListener {
        override fun onClick(view: View) {
            TheChurchApp.getCurrentActivity()?.finish()
        }
    }

    private class GiveButtonListener(private val action: ActionHandler?) : View.OnClickListener {
        override fun onClick(view: View) {
            // An action that is null or not a NavigationHandler is passed on as null.
            NavigationHandler.navigate(action as? NavigationHandler, TheChurchApp.getContext())
        }
    }
}
