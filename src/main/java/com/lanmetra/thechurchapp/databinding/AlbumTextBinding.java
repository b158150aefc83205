/*
 * Binds an album layout whose root is a ConstraintLayout, holding an album view, a text container,
 * a title and a Button, to one padding value. Setting the padding stores it and raises a dirty
 * bit, then asks for a rebind. The binding framework later runs executeBindings, which hands the
 * value to ViewBindingAdapter.setMargins for the album view. Bit 0x1 records a media item field
 * change, 0x2 a padding change and 0x4 a full invalidation. Only 0x2 and 0x4 lead to a margin
 * update.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;

import com.lanmetra.thechurchapp.ligonier.R;

public class AlbumTextBinding extends AlbumViewBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots in the bindings array that mapBindings fills. Slots 0 and 1 are the
     * root and the album view, which are found by their binding tags, so the count of 5 covers
     * slots 0 to 4.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.text_container, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.subtitle, 4);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public AlbumTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Finds every bound view in one pass over the root and hands the array to the private
        // constructor, which casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AlbumTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.lanmetra.thechurchapp.media.MediaAlbumView) bindings[1]
            , (android.widget.Button) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Once the views are mapped, the binding tags on the album view and the root are cleared
        // so no leftover tag stays on those views.
        this.albumView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of dirtyFlags with 0x4, so the first executeBindings
        // pass applies the margins.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x1, even though executeBindings acts only
            // on 0x2 and 0x4.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 14 routes to setPaddingValue, and id 10 routes to setMediaItem. The cast to Integer
        // and then unboxing to int means a null value for id 14 throws NullPointerException. Other
        // ids return false.
        if (14 == variableId) {
            setPaddingValue((java.lang.Integer) variable);
        }
        else if (10 == variableId) {
            setMediaItem((com.lanmetra.thechurchapp.media.MediaItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMediaItem(com.lanmetra.thechurchapp.media.MediaItem MediaItem) {
    }
    public void setPaddingValue(int paddingValue) {
        // The field is written before the bit is set, so the next executeBindings, which reads
        // mPaddingValue after taking the flags, sees the new value.
        this.mPaddingValue = paddingValue;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 exists, because the constructor passes a field count of 1.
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
        // Copying and zeroing under the lock means a setter that runs during this pass raises
        // fresh bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int paddingValue = this.mPaddingValue;

        // Example: after setPaddingValue(12) the flags are 0x2, 0x2 & 0x6 is nonzero, and 12 is
        // passed as the last argument. Flags of 0x1 alone skip the call.
        if ((dirtyFlags & 0x6L) != 0) {

            com.lanmetra.util.ViewBindingAdapter.setMargins(this.albumView, 0, 0, 0, 0, paddingValue);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
