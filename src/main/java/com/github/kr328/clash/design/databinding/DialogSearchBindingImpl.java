/*
 * Binds the search dialog's close button, keyword field and list, and pads its root linear layout
 * by the current surface insets. onFieldChange turns surface notifications into dirty bits.
 * executeBindings then takes those bits under the lock and, if any is set, rewrites all four root
 * paddings from the insets. The constructor's invalidateAll ensures one padding pass happens
 * before the dialog is first drawn.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.BaseObservable;

import dev.bridge.client.R;

public final class DialogSearchBindingImpl extends DialogSearchBinding {

    /**
     * Slots 1 to 3 hold the close button, keyword field and list; slot 0 is the root, hence the
     * count of 4 passed to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close_view, 1);
        sViewsWithIds.put(R.id.keyword_view, 2);
        sViewsWithIds.put(R.id.main_list, 3);
    }
    // views
    public final android.widget.LinearLayout mboundView0;

    public DialogSearchBindingImpl(View root) {
        this(root, mapBindings(null, root, 4, null, sViewsWithIds));
    }
    private DialogSearchBindingImpl(View root, Object[] bindings) {
        // Each cast follows the slot table above, so changing a view's type in the layout or the
        // table without changing it here fails with a ClassCastException at construction.
        super(null, root
            , (android.widget.ImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (com.github.kr328.clash.design.view.AppRecyclerView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 2 alone is enough to pass the 0x7 check, so invalidating always reapplies
                // all four paddings.
                mDirtyFlags = 0x4L;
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
        switch (localFieldId) {
            case 0 :
                // Only local field 0, the surface, is tracked; other ids return false and request
                // no rebind.
                return onChangeSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole surface was replaced and 14 means only its insets changed; both
     * lead to the same full padding pass, because executeBindings tests all bits together.
     */
    private boolean onChangeSurface(com.github.kr328.clash.design.ui.Surface Surface, int fieldId) {
        // 0: whole surface changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 14: surface.insets changed
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing under the lock keeps notifications from other threads from
            // being erased after they are read.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.ui.Surface Surface = mSurface;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;
        int surfaceInsetsStart = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsTop = 0;
        int surfaceInsetsEnd = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                // A null surface leaves surfaceInsets null, and the next check then keeps every
                // padding at 0.
                if (Surface != null) {
                    // read Surface.insets
                    surfaceInsets = Surface.insets;
                }


                if (surfaceInsets != null) {
                    // read Surface.insets.start
                    surfaceInsetsStart = surfaceInsets.start;
                    // read Surface.insets.bottom
                    surfaceInsetsBottom = surfaceInsets.bottom;
                    // read Surface.insets.top
                    surfaceInsetsTop = surfaceInsets.top;
                    // read Surface.insets.end
                    surfaceInsetsEnd = surfaceInsets.end;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: insets with top 32 and the other sides 0 give the root 32 top padding and 0
            // on the start, end and bottom edges.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, surfaceInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceInsetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, surfaceInsetsBottom);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): surface
        flag 1 (0x2L): surface.insets
        flag 2 (0x4L): null
    flag mapping end*/
}
