/*
 * Binds the preference list dialog layout to its views and keeps the root layout's padding matched
 * to the surface insets. Surface changes reported through onFieldChange set dirty bits under the
 * object lock. executeBindings later takes and clears those bits, reads the insets and writes them
 * as padding on the root view. The constructor calls invalidateAll, so the first rebind applies
 * padding, which is zero while no surface or insets are set.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.BaseObservable;

import dev.bridge.client.R;

public final class DialogPreferenceListBindingImpl extends DialogPreferenceListBinding {

    /**
     * Maps each child view id to its slot in the bindings array; slot 0 is the root, so
     * mapBindings is asked for 7 slots.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.new_view, 2);
        sViewsWithIds.put(R.id.main_list, 3);
        sViewsWithIds.put(R.id.reset_view, 4);
        sViewsWithIds.put(R.id.cancel_view, 5);
        sViewsWithIds.put(R.id.ok_view, 6);
    }
    // views
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public DialogPreferenceListBindingImpl(View root) {
        this(root, mapBindings(null, root, 7, null, sViewsWithIds));
    }
    /**
     * The bindings array is indexed by the slots above, so each cast must match the view type in
     * that slot; the parent takes them in its own argument order, not in slot order.
     */
    private DialogPreferenceListBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (android.widget.Button) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the root view's own tag before setRootTag marks root as belonging to this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags with flag 2 alone, which still passes the 0x7
                // test in executeBindings and so forces every padding to be rewritten.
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
        // Local field 0 is the observed surface; any other id is not watched here and is reported
        // as unchanged.
        switch (localFieldId) {
            case 0 :
                return onChangeSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for the two field ids it tracks, so a change to any other surface property
     * schedules no rebind.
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
        // Reads and clears the flags in one locked step, so a change reported while this bind runs
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.ui.Surface Surface = mSurface;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;
        int surfaceInsetsStart = 0;
        int surfaceInsetsTop = 0;
        int surfaceInsetsBottom = 0;
        int surfaceInsetsEnd = 0;

        // Any of the three flags triggers a full re-read; with a null surface or null insets all
        // four values stay 0, so the padding is cleared rather than left at old values.
        if ((dirtyFlags & 0x7L) != 0) {



                if (Surface != null) {
                    // read Surface.insets
                    surfaceInsets = Surface.insets;
                }


                if (surfaceInsets != null) {
                    // read Surface.insets.start
                    surfaceInsetsStart = surfaceInsets.start;
                    // read Surface.insets.top
                    surfaceInsetsTop = surfaceInsets.top;
                    // read Surface.insets.bottom
                    surfaceInsetsBottom = surfaceInsets.bottom;
                    // read Surface.insets.end
                    surfaceInsetsEnd = surfaceInsets.end;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: insets start 16, top 24, end 16, bottom 48 give the root padding 16 on the
            // start edge, 24 on top, 16 on the end edge and 48 at the bottom; start and end follow
            // layout direction.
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
