/*
 * Binds the launch screen layout, which has no variables. executeBindings only makes the footer
 * and logo views visible, and only when the full-refresh bit 0x1 is set. invalidateAll sets that
 * bit and the constructor calls it, so the first bind after construction shows both views.
 * setVariable and onFieldChange store and observe nothing.
 */
package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.widgets.BetterImageView;

public class LaunchScreenBinding extends LaunchScreenBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id go to slots 3, 4 and 5. The view with id launch_footer sits at slot 5,
        // which the constructor passes as container, and launch_logo sits at slot 4, which becomes
        // launchIcon.
        sViewsWithIds.put(R.id.launch_background, 3);
        sViewsWithIds.put(R.id.launch_logo, 4);
        sViewsWithIds.put(R.id.launch_footer, 5);
    }
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LaunchScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 6 covers slots 0 to 5; slot 0 is the root ConstraintLayout kept in
        // mboundView0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LaunchScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots are reserved, so onFieldChange never has a registered field to
        // report.
        super(bindingComponent, root, 0
            , (BetterImageView) bindings[3]
            , (BetterImageView) bindings[2]
            , (ConstraintLayout) bindings[5]
            , (BetterImageView) bindings[1]
            , (BetterImageView) bindings[4]
        );
        this.footer.setTag(null);
        this.logo.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
        // Returns true for any id without storing the value, so every variable looks accepted to
        // the caller.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            default : 
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshotted and cleared under the lock so that a concurrent
            // invalidateAll is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            if ((dirtyFlags & 0x1L) != 0) {
                if ((dirtyFlags & 0x1L) != 0) {
                    dirtyFlags |= 0x2L;
                }
            }
        }
        // Each full refresh forces both views to VISIBLE, overriding any visibility set on them
        // since the last pass.
        if ((dirtyFlags & 0x1L) != 0) {

            this.footer.setVisibility(android.view.View.VISIBLE);
            this.logo.setVisibility(android.view.View.VISIBLE);
        }
    }
}
