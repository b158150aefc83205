/*
 * Binds a now-playing layout with several root views to an offset and a Rect of insets. Each
 * setter stores its value, raises a dirty bit and requests a rebind. executeBindings then combines
 * the two values with dimension and boolean resources into margins for the top controls, bottom
 * controls, info view and container, and heights for both gradients. It writes these through
 * ViewBindingAdapter. Bit 0x1 is a media item field change, 0x2 insets, 0x4 offset and 0x8 full
 * invalidation. Bits 0x10 and 0x20 record the gradient-height mode only within one pass.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;

import com.lanmetra.thechurchapp.ligonier.R;

public class MediaPlayerBinding extends MediaLayoutBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, all 9 views are found through their binding tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public MediaPlayerBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots) {
        // The layout has several top-level views, so mapping runs over the roots array. roots[0]
        // is passed to the base class as the root.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 9, sIncludes, sViewsWithIds));
    }
    private MediaPlayerBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 1
            , (com.lanmetra.thechurchapp.media.MediaBottomControls) bindings[7]
            , (com.lanmetra.thechurchapp.media.MediaBackgroundView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (com.lanmetra.thechurchapp.media.MediaInfoView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (com.lanmetra.thechurchapp.media.MediaTopControls) bindings[5]
            , (com.lanmetra.thechurchapp.media.MediaVideoFrame) bindings[0]
            , (android.view.View) bindings[1]
            );
        this.bottomControls.setTag(null);
        this.mediaBackground.setTag(null);
        this.nowPlayingBottomGradient.setTag(null);
        this.nowPlayingInfoView.setTag(null);
        this.nowPlayingTopShadowGradient.setTag(null);
        this.uiControlsContainer.setTag(null);
        this.topControls.setTag(null);
        this.videoFrame.setTag(null);
        this.videoPlayer.setTag(null);
        // Tags every root view so each one maps back to this binding.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 makes every branch in executeBindings that depends on offset or insets run.
                // It also replaces the all-ones initial value.
                dirtyFlags = 0x8L;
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
        // Id 10 routes to setMediaItem, 20 to setInsets and 14 to setOffset. A null value for id
        // 14 throws NullPointerException when it is unboxed. Other ids return false.
        if (10 == variableId) {
            setMediaItem((com.lanmetra.thechurchapp.media.MediaItem) variable);
        }
        else if (20 == variableId) {
            setInsets((android.graphics.Rect) variable);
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
    }
    public void setOffset(int offset) {
        // The value is stored before bit 0x4 is raised, so the next pass reads it. Bit 0x4 drives
        // the info view margins as well as the control margins and gradient heights.
        this.mOffset = offset;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public void setInsets(android.graphics.Rect insets) {
        // A null Rect is allowed. Bit 0x2 leads to updates of the controls, the gradients and the
        // container side margins, but not the info view margins.
        this.mInsets = insets;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is observed. A change there sets 0x1, which no margin or
                // height step in executeBindings checks.
                return onChangeMediaItem((com.lanmetra.thechurchapp.media.MediaItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMediaItem(com.lanmetra.thechurchapp.media.MediaItem MediaItem, int fieldId) {
        switch (fieldId) {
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
        synchronized(this) {
            // The flags are copied and cleared under the lock. The 0x10 and 0x20 mode bits added
            // below go only into this local copy, never back into the field.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.graphics.Rect insets = this.mInsets;
        int offset = this.mOffset;
        // 0xe covers insets (0x2), offset (0x4) and invalidation (0x8). If none is set, every
        // value in the else branch becomes 0 and no view is updated.
        long offsetOrInsetsDirty = dirtyFlags & 0xeL;
        int topShadowGradientHeight;
        int infoViewMarginBottom;
        int topControlsMarginTop;
        int topControlsMarginLeft;
        int insetsRight;
        int infoViewMarginTop;
        int insetsLeft;
        int bottomControlsMarginLeft;
        int topControlsMarginRight;
        int insetsBottom;
        int bottomControlsMarginRight;
        int bottomControlsMarginBottom;

        if (offsetOrInsetsDirty != 0) {
            // read nowPlayingBottomGradient.getResources().getBoolean(R.bool.nowplaying_bottom_gradient_fixed_height_enabled)
            boolean gradientFixedHeightEnabled = nowPlayingBottomGradient.getResources().getBoolean(R.bool.nowplaying_bottom_gradient_fixed_height_enabled);
            // The resource boolean chooses between bit 0x20 (fixed-height gradient) and 0x10. The
            // bottom gradient height further down is derived from 0x20.
            if (offsetOrInsetsDirty != 0) {
                if (gradientFixedHeightEnabled) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }
            int insetsTop;
            // With null insets, all four sides fall back to 0, so margins depend only on resources
            // and the offset.
            if (insets != null) {
                insetsRight = insets.right;
                insetsLeft = insets.left;
                insetsTop = insets.top;
                insetsBottom = insets.bottom;
            } else {
                insetsBottom = 0;
                insetsRight = 0;
                insetsTop = 0;
                insetsLeft = 0;
            }
            // Each dimension is truncated to int before the offset is added. Example: 16.7px with
            // offset 5 gives 21.
            int topControlsOffsetVertical = (int) topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_vertical) + offset;
            int topControlsOffsetLeft = (int) topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_left) + offset;
            int topControlsOffsetRight = (int) topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_right) + offset;
            int bottomControlsOffsetBottom = (int) bottomControls.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_bottom_offset) + offset;
            int bottomControlsOffsetLeft = (int) bottomControls.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_offset_left) + offset;
            int bottomControlsOffsetRight = (int) bottomControls.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_offset_right) + offset;
            // Example: with a vertical dimension of 16px, offset 5 and insets.top 20, the top
            // margin is 16 + 5 + 20 = 41.
            topControlsMarginTop = topControlsOffsetVertical + insetsTop;
            topControlsMarginLeft = topControlsOffsetLeft + insetsLeft;
            android.content.res.Resources topShadowGradientResources = this.nowPlayingTopShadowGradient.getResources();
            topControlsMarginRight = topControlsOffsetRight + insetsRight;
            // Example: offset 5 and a fixed height of 100px give 10 + 100 = 110. Adding insets.top
            // 20 gives a top shadow height of 130.
            int topShadowGradientFixedHeight = offset * 2 + (int) topShadowGradientResources.getDimension(R.dimen.nowplaying_ui_gradient_fixed_height);
            bottomControlsMarginBottom = bottomControlsOffsetBottom + insetsBottom;
            bottomControlsMarginLeft = bottomControlsOffsetLeft + insetsLeft;
            bottomControlsMarginRight = bottomControlsOffsetRight + insetsRight;
            topShadowGradientHeight = topShadowGradientFixedHeight + insetsTop;
            // The info view margins are computed only when the offset or invalidation bit is set.
            // If only the insets changed they stay 0, and the step that applies them is skipped by
            // the same 0xc test.
            if ((dirtyFlags & 0xcL) != 0) {
                infoViewMarginBottom = (int) nowPlayingInfoView.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_top_offset) + offset;
                infoViewMarginTop = (int) nowPlayingInfoView.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_vertical) + offset;
            } else {
                infoViewMarginBottom = 0;
                infoViewMarginTop = 0;
            }
        } else {
            bottomControlsMarginRight = 0;
            infoViewMarginBottom = 0;
            topShadowGradientHeight = 0;
            bottomControlsMarginBottom = 0;
            bottomControlsMarginLeft = 0;
            insetsBottom = 0;
            infoViewMarginTop = 0;
            topControlsMarginTop = 0;
            topControlsMarginLeft = 0;
            topControlsMarginRight = 0;
            insetsLeft = 0;
            insetsRight = 0;
        }
        // a fixed-height bottom gradient is used only when the resource flag enables it, otherwise a 0.43 fraction
        float bottomGradientFixedHeight = (0x20L & dirtyFlags) != 0
                ? offset * 2.0F + nowPlayingBottomGradient.getResources().getDimension(R.dimen.nowplaying_ui_gradient_fixed_height) + insetsBottom : 0.0F;
        // Repeats the 0xe test after the mode bits were added. The added bits lie outside 0xe, so
        // the result is the same as before.
        long offsetOrInsetsDirty2 = 0xeL & dirtyFlags;
        // Example: with fixed height enabled, offset 5, a 100px dimension and insets.bottom 40,
        // the height is 10 + 100 + 40 = 150.0.
        float bottomGradientHeight = offsetOrInsetsDirty2 != 0
                ? !nowPlayingBottomGradient.getResources().getBoolean(R.bool.nowplaying_bottom_gradient_fixed_height_enabled) ? 0.43F : bottomGradientFixedHeight
                : 0.0F;
        if (offsetOrInsetsDirty2 != 0) {

            // Judging by the local names, the arguments after the leading 0 are top, bottom, left
            // and right. The offset goes in the top position for the bottom controls.
            com.lanmetra.util.ViewBindingAdapter.setMargins(this.bottomControls, 0, offset, bottomControlsMarginBottom, bottomControlsMarginLeft, bottomControlsMarginRight);
            com.lanmetra.util.ViewBindingAdapter.setLayoutHeight(this.nowPlayingBottomGradient, bottomGradientHeight);
            com.lanmetra.util.ViewBindingAdapter.setLayoutHeight(this.nowPlayingTopShadowGradient, topShadowGradientHeight);
            com.lanmetra.util.ViewBindingAdapter.setMargins(this.topControls, 0, topControlsMarginTop, 0, topControlsMarginLeft, topControlsMarginRight);
        }
        if ((0xcL & dirtyFlags) != 0) {

            // The offset is used as both side margins of the info view, with no insets.
            com.lanmetra.util.ViewBindingAdapter.setMargins(this.nowPlayingInfoView, 0, infoViewMarginTop, infoViewMarginBottom, offset, offset);
        }
        // 0xa is insets or invalidation. The container takes only the left and right insets, which
        // stay 0 when the Rect is null.
        if ((dirtyFlags & 0xaL) != 0) {

            com.lanmetra.util.ViewBindingAdapter.setMargins(this.uiControlsContainer, 0, 0, 0, insetsLeft, insetsRight);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
