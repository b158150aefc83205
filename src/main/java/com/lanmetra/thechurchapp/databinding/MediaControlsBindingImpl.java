/*
 * Binds a MediaItem onto a media control bar: the live badge, the play button's visibility and the
 * play/pause button's content description, plus fixed seek bar margins. setMediaItem and observed
 * changes set bit 0x1, and a full refresh sets 0x4. executeBindings takes and clears these bits,
 * recomputes item-driven views under mask 0x5 and sets the margins only under 0x4. Progress values
 * are accepted through setVariable but are bound to nothing.
 */
package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewBindingAdapter;
import com.lanmetra.widgets.LiveBadge;

public class MediaControlsBindingImpl extends MediaControlsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 9 are located by id; of these, only slot 4, the seek bar, has values set on it
     * here.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.seek_bar, 4);
        sViewsWithIds.put(R.id.now_playing_scrub_indicator, 5);
        sViewsWithIds.put(R.id.nowplaying_rewind, 6);
        sViewsWithIds.put(R.id.nowplaying_play_loading, 7);
        sViewsWithIds.put(R.id.nowplaying_forward, 8);
        sViewsWithIds.put(R.id.media_action_menu_button, 9);
    }
    private final RelativeLayout rootView;
    private long mDirtyFlags = -1L;

    public MediaControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MediaControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bottomContainer and leftContainer receive null, so those base fields are null for this
        // layout and callers must check them before use. The single local field slot holds the
        // observed MediaItem.
        super(bindingComponent, root, 1
            , (ImageButton) bindings[9]
            , (null)
            , (null)
            , (LiveBadge) bindings[2]
            , (Button) bindings[1]
            , (View) bindings[5]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[3]
            , (ProgressBar) bindings[7]
            , (ImageButton) bindings[6]
            , (View) bindings[4]
            );
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.liveBadge.setTag(null);
        this.playButton.setTag(null);
        this.nowplayingPlayPause.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is part of both masks executeBindings tests (0x5 and 0x4), so assigning it
                // refreshes every bound view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 10 is the media item and 14 the progress value; unboxing a null Integer for id 14
        // throws NullPointerException.
        if (10 == variableId) {
            setMediaItem((MediaItem) variable);
        }
        else if (14 == variableId) {
            setProgressValue((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMediaItem(MediaItem MediaItem) {
        // Registering at slot 0 drops the observer on any previous item, so only the current item
        // triggers onFieldChange.
        updateRegistration(0, MediaItem);
        this.mMediaItem = MediaItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    // the progress value is not bound to any view in this layout
    public void setProgressValue(int progressValue) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMediaItem((MediaItem) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, the whole object, triggers a rebind; other property notifications from the
     * item return false and leave the views unchanged.
     */
    private boolean onChangeMediaItem(MediaItem MediaItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshotting and clearing under the lock lets a change made during binding schedule
            // another pass.
            mDirtyFlags = 0;
        }
        MediaItem mediaItem = this.mMediaItem;
        java.lang.String playPauseDescription = null;
        int liveBadgeVisibility = 0;
        int playButtonVisibility = 0;

        if ((dirtyFlags & 0x5L) != 0) {
                boolean mediaItemIsLiveBroadcast = false;
                MediaPlayerState mediaItemState = null;
                boolean mediaItemShouldShowControls = false;
                // A null item leaves live as false, the state as null and controls hidden, so both
                // the badge and the play button become GONE.
                if (mediaItem != null) {
                    mediaItemIsLiveBroadcast = mediaItem.isLiveBroadcast();
                    mediaItemState = mediaItem.getState();
                    mediaItemShouldShowControls = mediaItem.shouldShowControls();
                }

                if((dirtyFlags & 0x5L) != 0) {
                    if(mediaItemIsLiveBroadcast) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(mediaItemShouldShowControls) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                // Example: state Paused selects the play description; any other state, including
                // null, selects the pause description.
                boolean mediaItemPaused = (mediaItemState) == (MediaPlayerState.Paused);
                if((dirtyFlags & 0x5L) != 0) {
                    if(mediaItemPaused) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                liveBadgeVisibility = (mediaItemIsLiveBroadcast) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                playButtonVisibility = (mediaItemShouldShowControls) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                playPauseDescription = nowplayingPlayPause.getResources().getString((mediaItemPaused) ? (R.string.exo_controls_play_description) : (R.string.exo_controls_pause_description));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.liveBadge.setVisibility(liveBadgeVisibility);
            this.playButton.setVisibility(playButtonVisibility);
            // View.setContentDescription exists only from API 4.
            if(getBuildSdkInt() >= 4) {
                        this.nowplayingPlayPause.setContentDescription(playPauseDescription);
            }
        }
        // The margins come from fixed dimensions, so they are set only on a full refresh and not
        // on item changes.
        if ((dirtyFlags & 0x4L) != 0) {
            // negative offsets pull the seek bar out to the edges of the controls
            ViewBindingAdapter.setMargins(this.seekBar, 0, 0, 0, (-1 * ((int) seekBar.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_offset_left))), (-1 * ((int) seekBar.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_offset_right))));
        }
    }
}
