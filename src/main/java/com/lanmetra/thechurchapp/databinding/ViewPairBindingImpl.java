package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public class ViewPairBindingImpl extends ViewPairBinding {

    private static final ViewDataBinding.f_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    public ViewPairBindingImpl(androidx.databinding.e_2 bindingComponent, View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.Q(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private ViewPairBindingImpl(androidx.databinding.e_2 bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (ImageView) bindings[0]
            , (View) bindings[1]
            , (View) bindings[2]
            );
        this.iconImage.setTag(null);
        this.leftView.setTag(null);
        this.rightView.setTag(null);
        X(roots);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        V();
    }

    @Override
    public boolean M() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean Y(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean R(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void C() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
