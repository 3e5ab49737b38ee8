/*
 * Holds the icon, title and summary views of a clickable preference row with no bound expressions,
 * so a rebind only clears its dirty flag.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import dev.bridge.client.R;

public final class PreferenceClickableBindingImpl extends PreferenceClickableBinding {

    /**
     * Maps the three child view ids to slots 1 to 3; slot 0 is reserved for the root.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.title_view, 2);
        sViewsWithIds.put(R.id.summary_view, 3);
    }

    /**
     * Does not call invalidateAll, so mDirtyFlags stays 0 and hasPendingBindings is false until
     * the binding is invalidated.
     */
    public PreferenceClickableBindingImpl(DataBindingComponent bindingComponent, View root, View iconView,
            TextView summaryView, TextView titleView) {
        super(bindingComponent, root, iconView, summaryView, titleView);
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
        // Nothing is observed, so no notification ever schedules a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, zeroing the flags is all a bind does.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
