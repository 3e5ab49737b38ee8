/*
 * Holds the icon, title, summary and switch views of a switch preference row. It binds no data and
 * observes no fields, so invalidating sets one dirty bit and a rebind clears it.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.switchmaterial.SwitchMaterial;

import dev.bridge.client.R;

public final class PreferenceSwitchBindingImpl extends PreferenceSwitchBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps the four child view ids to slots 1 to 4; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.title_view, 2);
        sViewsWithIds.put(R.id.summary_view, 3);
        sViewsWithIds.put(R.id.switch_view, 4);
    }

    /**
     * The switch view is passed in by the caller, and invalidateAll is not called, so no bind is
     * pending after construction.
     */
    public PreferenceSwitchBindingImpl(DataBindingComponent bindingComponent, View root, View iconView,
            TextView summaryView, SwitchMaterial switchView, TextView titleView) {
        super(bindingComponent, root, iconView, summaryView, switchView, titleView);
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
        // No fields are observed, so every change notification returns false.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expressions depend on the flags, so clearing them finishes the bind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
