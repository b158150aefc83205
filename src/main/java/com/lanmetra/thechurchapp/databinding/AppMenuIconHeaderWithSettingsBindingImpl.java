/*
 * Binds a HeaderItem, a secondary HeaderItem and two colours to a header layout that has a
 * settings button. Setters and change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock and updates only the views whose
 * mask matches. Bits: 0x1 item, 0x2 secondary item, 0x4 and 0x8 item property changes, 0x10
 * secondary property change, 0x40 block colour, 0x80 accent colour, 0x100 everything.
 */
package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewBindingAdapter;

public class AppMenuIconHeaderWithSettingsBindingImpl extends AppMenuIconHeaderBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.background_circle, 4);
        sViewsWithIds.put(R.id.header_icon, 5);
        sViewsWithIds.put(R.id.header_icon_default, 6);
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x100.
     */
    private long mDirtyFlags = -1L;

    public AppMenuIconHeaderWithSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the 7 views into the array that the private constructor unpacks by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AppMenuIconHeaderWithSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: the item and the secondary item, observed under registration ids 0 and
        // 1.
        super(bindingComponent, root, 2
            , (View) bindings[4]
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageButton) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
        );
        // Clears the tags that mapBindings used to find these views.
        this.headerLayout.setTag(null);
        this.settingsButton.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 is part of every mask in executeBindings, so a full invalidate refreshes each
            // bound view.
            mDirtyFlags = 0x100L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setItem((HeaderItem) variable);
        }
        else if (15 == variableId) {
            setSecondaryItem((HeaderItem) variable);
        }
        else if (3 == variableId) {
            setBlockColor((Integer) variable);
        }
        else if (19 == variableId) {
            setAccentColor((Integer) variable);
        }
        else {
            // An unknown id returns false, so the caller knows this binding does not take that
            // variable.
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable HeaderItem item) {
        // Moves the change listener from the previous item to this one under local field 0, so its
        // property changes reach onFieldChange.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setSecondaryItem(@Nullable HeaderItem secondaryItem) {
        updateRegistration(1, secondaryItem);
        this.mSecondaryItem = secondaryItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setBlockColor(int blockColor) {
        // The colours are plain ints, not observed, so they change only through these setters.
        this.mBlockColor = blockColor;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setAccentColor(int accentColor) {
        this.mAccentColor = accentColor;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Local field ids match the updateRegistration slots: 0 is the item and 1 the secondary
        // item.
        switch (localFieldId) {
            case 0 :
                return onItemChanged((HeaderItem) object, fieldId);
            case 1 :
                return onSecondaryItemChanged((HeaderItem) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(@Nullable HeaderItem item, int fieldId) {
        // Field id 0 marks the whole item as changed. Ids 18 and 22 set only 0x4 or 0x8, which
        // only the subtitle mask 0x105 or the title mask 0x109 include, so only that text is
        // refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onSecondaryItemChanged(@Nullable HeaderItem secondaryItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking a snapshot and resetting under the lock means a change that arrives during
            // the view updates sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemSubtitle = null;
        java.lang.String itemTitle = null;
        java.lang.String secondaryItemTitle = null;
        HeaderItem item = mItem;
        HeaderItem secondaryItem = mSecondaryItem;
        int blockColor = mBlockColor;
        int accentColor = mAccentColor;

        // Example: setItem sets 0x1, which matches 0x105 and 0x109, so subtitle and title are read
        // and set. It does not match 0x112, so the settings button description is kept.
        if ((dirtyFlags & 0x105L) != 0) {

            if (item != null) {
                // read item.subtitle
                itemSubtitle = item.subtitle;
            }
        }
        if ((dirtyFlags & 0x109L) != 0) {

            if (item != null) {
                // read item.title
                itemTitle = item.title;
            }
        }
        if ((dirtyFlags & 0x112L) != 0) {

            if (secondaryItem != null) {
                // read secondaryItem.title
                secondaryItemTitle = secondaryItem.title;
            }
        }
        if ((dirtyFlags & 0x105L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, itemSubtitle);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            // Content descriptions are set only when the build SDK level is 4 or higher; the text
            // itself is always set.
            if (getBuildSdkInt() >= 4) {
                this.titleView.setContentDescription(itemTitle);
            }
            TextViewBindingAdapter.setText(this.titleView, itemTitle);
        }
        if ((dirtyFlags & 0x112L) != 0) {

            if (getBuildSdkInt() >= 4) {
                this.settingsButton.setContentDescription(secondaryItemTitle);
            }
        }
        if ((dirtyFlags & 0x140L) != 0) {

            this.headerLayout.setBackgroundColor(blockColor);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            this.subtitleView.setTextColor(accentColor);
            this.titleView.setTextColor(accentColor);
            // The accent colour tints the settings button as well as both texts.
            ViewBindingAdapter.setImageTint(this.settingsButton, accentColor);
        }
    }
}
