/*
 * Tracks whether a row holding a text view and a delete view needs rebinding, using one dirty flag
 * guarded by the instance lock. invalidateAll sets the flag and requests a rebind,
 * hasPendingBindings reports it, and executeBindings clears it without writing to any view.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import dev.bridge.client.R;

public final class AdapterEditableTextListBindingImpl extends AdapterEditableTextListBinding  {

    /**
     * Maps layout view ids to fixed indexes: the text view is 1 and the delete view is 2.
     */
    public static final android.util.SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_view, 1);
        sViewsWithIds.put(R.id.delete_view, 2);
    }

    public  AdapterEditableTextListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, android.widget.ImageView deleteView, android.widget.TextView textView
    ) {
            super(bindingComponent, root, deleteView, textView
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
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing under the lock makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public  long mDirtyFlags;
}
