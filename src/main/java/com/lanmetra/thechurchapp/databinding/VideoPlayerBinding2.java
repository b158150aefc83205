/*
 * Binds the video player layout, built from an array of root views, to an aspect-ratio frame, a
 * subtitle view and a surface view. setVariable routes variable ids 14 and 10 to setState and
 * setPlayer. A change from observed slot 0 sets dirty bit 0x1, while executeBindings acts only on
 * bit 0x4, which invalidateAll sets, and then sets the frame's resize mode to 0.
 */
package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;

public class VideoPlayerBinding2 extends VideoPlayerBinding  {

    private static final IncludedLayouts includes = null;

    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // The surface view goes to slot 1 and the subtitle view to slot 2; slot 0 is the frame
        // passed on as playerView.
        viewIdMap.put(R.id.surface_view, 1);
        viewIdMap.put(R.id.exo_subtitles, 2);
    }

    private long mDirtyFlags = -1L;

    public VideoPlayerBinding2(DataBindingComponent bindingComponent, View[] root) {
        // Array size 3 covers slots 0 to 2, which the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIdMap));
    }

    private VideoPlayerBinding2(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Only the first root view goes to the superclass as root, while setRootTag receives the
        // whole array.
        super(bindingComponent, root[0], 1
                , (AspectRatioFrameLayout) bindings[0]
                , (SubtitleView) bindings[2]
                , (SurfaceView) bindings[1]
        );

        this.playerView.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (14 == variableId) {
            // The value is cast to Integer and unboxed into setState's int parameter, so a null
            // value throws NullPointerException.
            setState((Integer) variable);
        }
        else if (10 == variableId) {
            setPlayer((MediaItem) variable);
        }
        else {
            // Ids other than 14 and 10 return false to signal the variable was not taken.
            variableSet = false;
            }
        return variableSet;
    }

    public void setPlayer(MediaItem Player) {

    }

    public void setState(int State) {

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPlayerChanged((MediaItem) object, fieldId);
        }
        return false;
    }
    private boolean onPlayerChanged(MediaItem Player, int fieldId) {
        // Field id 0 sets bit 0x1; every other id returns false and leaves the flags alone.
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
            // The flags are copied and cleared under the lock, so bits set during the view update
            // wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {

                this.playerView.setResizeMode(0);
        }
    }
}
