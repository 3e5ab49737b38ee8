/*
 * Tracks whether a key/value row with a delete view needs rebinding, through one dirty flag read
 * and written under the instance lock. invalidateAll sets the flag to 1 and requests a rebind,
 * hasPendingBindings is true while the flag is nonzero, and executeBindings resets it to 0 with no
 * views updated.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import dev.bridge.client.R;

public final class AdapterEditableTextMapBindingImpl extends AdapterEditableTextMapBinding  {

    public static final android.util.SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Indexes follow insertion order: key view 1, value view 2, delete view 3.
        sViewsWithIds.put(R.id.key_view, 1);
        sViewsWithIds.put(R.id.value_view, 2);
        sViewsWithIds.put(R.id.delete_view, 3);
    }

    public  AdapterEditableTextMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.ImageView deleteView, android.widget.TextView keyView, android.widget.TextView valueView
    ) {
            super(bindingComponent, root, deleteView, keyView, valueView
            );
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object observable, int fieldId)  {
        // Always false, so an observable's field change never marks this binding dirty.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public  long mDirtyFlags;
}
