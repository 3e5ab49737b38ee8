/*
 * Binds the preference category header's text view and gives it a fixed start padding from two
 * dimension resources. It has no variables and no observed fields, so the only trigger for the
 * padding is invalidateAll, which the constructor calls once.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import dev.bridge.client.R;

public final class PreferenceCategoryBindingImpl extends ViewDataBinding {

    // views
    public final TextView textView;

    public PreferenceCategoryBindingImpl(DataBindingComponent bindingComponent, View root, TextView textView) {
        // The 0 tells the parent that no fields are observed, which matches onFieldChange
        // returning false for every id.
        super(bindingComponent, root, 0);
        this.textView = textView;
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets flag 0, so the padding is written on the first bind and again
        // after each later invalidation.
        if ((dirtyFlags & 0x1L) != 0) {

            // Example: a header component size of 24 and a margin of 16 give 24 + 16 × 2 = 56 as
            // the start padding; getDimension returns pixel values already scaled for the device.
            ViewBindingAdapter.setPaddingStart(this.textView, this.textView.getResources().getDimension(R.dimen.item_header_component_size) + this.textView.getResources().getDimension(R.dimen.item_header_margin) * 2.0f);
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
