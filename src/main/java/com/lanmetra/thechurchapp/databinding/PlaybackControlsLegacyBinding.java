/*
 * Binds the legacy playback controls to a media item. It shows or hides the live badge and the
 * play button, and sets the play/pause button's content description. setMediaItem registers the
 * item so that its changes raise dirty bit 0x1, and invalidateAll raises 0x4. executeBindings
 * reads the item's state, live flag and controls flag whenever either bit is set. Bits 0x8 to
 * 0x100 record per-pass choices only in a local copy.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;

import com.lanmetra.thechurchapp.ligonier.R;

public class PlaybackControlsLegacyBinding extends MediaControlsBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 4 to 11. Slots 0 to 3 are the root, the play/pause button, the live
     * badge and the play button, which are found by their binding tags. That gives the count of
     * 12.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.seek_bar, 4);
        sViewsWithIds.put(R.id.now_playing_scrub_indicator, 5);
        sViewsWithIds.put(R.id.media_bottom_left_buttons, 6);
        sViewsWithIds.put(R.id.nowplaying_rewind, 7);
        sViewsWithIds.put(R.id.nowplaying_play_loading, 8);
        sViewsWithIds.put(R.id.nowplaying_forward, 9);
        sViewsWithIds.put(R.id.media_bottom_right_buttons, 10);
        sViewsWithIds.put(R.id.media_action_menu_button, 11);
    }
    private final android.widget.RelativeLayout mboundView0;

    public PlaybackControlsLegacyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private PlaybackControlsLegacyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (com.lanmetra.widgets.LiveBadge) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.view.View) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags on every view found by tag once they are mapped.
        this.mboundView0.setTag(null);
        this.liveBadge.setTag(null);
        this.playButton.setTag(null);
        this.nowplayingPlayPause.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 stays set after construction, so the first pass (mask 0x5) fills in
                // visibility and description.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 10 routes to setMediaItem with a cast to MediaItem, and id 14 to setOffset, where a
        // null value fails on unboxing. Other ids return false.
        if (10 == variableId) {
            setMediaItem((com.lanmetra.thechurchapp.media.MediaItem) variable);
        }
        else if (14 == variableId) {
            setOffset((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMediaItem(com.lanmetra.thechurchapp.media.MediaItem MediaItem) {
        // Registering the item in observed slot 0 swaps out any previous item, so changes to the
        // new item reach onFieldChange.
        updateRegistration(0, MediaItem);
        this.mMediaItem = MediaItem;
        synchronized(this) {
            // Bit 0x1 is one of the two bits in the 0x5 mask checked by executeBindings.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setOffset(int offset) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Changes from the item registered in slot 0 land here. Other slots report no
                // change.
                return onChangeMediaItem((com.lanmetra.thechurchapp.media.MediaItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMediaItem(com.lanmetra.thechurchapp.media.MediaItem MediaItem, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the item dirty and schedules a rebind. Other field ids return
            // false and change nothing.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps bits raised during this pass for the
        // next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.lanmetra.thechurchapp.media.MediaItem mediaItem = this.mMediaItem;
        boolean isLive = false;
        boolean shouldShowControls = false;
        int shouldShowControlsViewVISIBLEViewGONE = 0;
        java.lang.Object mediaItemGetStateMediaPlayerStatePaused = null;
        boolean mediaItemGetStateMediaPlayerStatePaused2 = false;
        int isLiveViewVISIBLEViewGONENow = 0;
        java.lang.String javaLangStringPlayPauseButtonAndroidContentResCExoControlsPlayDescriptionJavaLangStringPlayPauseButtonAndroidContentResCExoControlsPauseDescription = null;

        // 0x5 is an item change (0x1) or invalidation (0x4). Bit 0x2 is never set anywhere here,
        // so offset changes do not affect this pass.
        if ((dirtyFlags & 0x5L) != 0) {



            // With a null item, the live and controls flags stay false and the state stays null.
            // The badge and play button then become GONE and the description uses the pause
            // string.
            if (mediaItem != null) {
                // read mediaItem.state
                mediaItemGetStateMediaPlayerStatePaused = mediaItem.getState();
                // read mediaItem.liveBroadcast
                isLive = mediaItem.isLiveBroadcast();
                // read mediaItem.shouldShowControls
                shouldShowControls = mediaItem.shouldShowControls();
            }


            if ((dirtyFlags & 0x5L) != 0) {
                if (isLive) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (shouldShowControls) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read mediaItem.state == MediaPlayerState.Paused
                mediaItemGetStateMediaPlayerStatePaused2 = (mediaItemGetStateMediaPlayerStatePaused) == (com.lanmetra.util.MediaPlayerState.Paused);
            // Example: a live item that should show controls gives the live badge VISIBLE and the
            // play button VISIBLE.
            if((dirtyFlags & 0x5L) != 0) {
                if(isLive) {
                        isLiveViewVISIBLEViewGONENow = View.VISIBLE;
                } else {
                        isLiveViewVISIBLEViewGONENow = View.GONE;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(shouldShowControls) {
                        shouldShowControlsViewVISIBLEViewGONE = View.VISIBLE;
                } else {
                        shouldShowControlsViewVISIBLEViewGONE = View.GONE;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (mediaItemGetStateMediaPlayerStatePaused2) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read (mediaItem.state == MediaPlayerState.Paused) ? (MediaControls.PlayPauseButton.getResources().getString(R.string.exo_controls_play_description)) : (MediaControls.PlayPauseButton.getResources().getString(R.string.exo_controls_pause_description))
                javaLangStringPlayPauseButtonAndroidContentResCExoControlsPlayDescriptionJavaLangStringPlayPauseButtonAndroidContentResCExoControlsPauseDescription = nowplayingPlayPause.getResources().getString((mediaItemGetStateMediaPlayerStatePaused2) ? (R.string.exo_controls_play_description) : (R.string.exo_controls_pause_description));
        }
        // The state is compared to MediaPlayerState.Paused with ==. Paused selects the play
        // description, and any other state, including null, selects the pause description.
        if ((dirtyFlags & 0x5L) != 0) {

            this.liveBadge.setVisibility(isLiveViewVISIBLEViewGONENow);
            this.playButton.setVisibility(shouldShowControlsViewVISIBLEViewGONE);
            if (getBuildSdkInt() >= 4) {
                this.nowplayingPlayPause.setContentDescription(javaLangStringPlayPauseButtonAndroidContentResCExoControlsPlayDescriptionJavaLangStringPlayPauseButtonAndroidContentResCExoControlsPauseDescription);
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
