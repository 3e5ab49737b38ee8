/*
 * Holds the profile QR code dialog's qr_code image view with no bound expressions and no observed
 * fields, so a rebind only clears the dirty flag.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import dev.bridge.client.R;

public final class DialogProfileQrCodeBindingImpl extends DialogProfileQrCodeBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.qr_code, 1);
    }

    /**
     * Unlike the root-only constructors, this one does not call invalidateAll, so mDirtyFlags
     * stays 0 and hasPendingBindings reports false until invalidateAll is called.
     */
    public DialogProfileQrCodeBindingImpl(DataBindingComponent bindingComponent, View root, ImageView qrCode) {
        super(bindingComponent, root, qrCode);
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
        // No fields are observed, so every change notification is reported as unchanged.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expression reads the flags, so clearing them is the whole bind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
