/*
 * Holds the text field dialog's input layout and edit text with nothing bound to data, so
 * invalidating and rebinding only set and clear one dirty bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.bridge.client.R;

public final class DialogTextFieldBindingImpl extends DialogTextFieldBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_layout, 1);
        sViewsWithIds.put(R.id.text_field, 2);
    }

    /**
     * invalidateAll is not called here, so mDirtyFlags starts at 0 and hasPendingBindings is false
     * until something invalidates the binding.
     */
    public DialogTextFieldBindingImpl(DataBindingComponent bindingComponent, View root, TextInputEditText textField,
            TextInputLayout textLayout) {
        super(bindingComponent, root, textField, textLayout);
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
        // No observable fields exist, so every notification returns false and triggers no rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so resetting the flags completes the bind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
