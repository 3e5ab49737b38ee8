/*
 * Base binding that holds a layout's three Buttons, its RecyclerView, ImageView and title
 * TextView, plus one observed Surface. setSurface is the only way to supply the surface, since
 * setVariable returns false for every id.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogPreferenceListBinding extends ViewDataBinding {
    public final android.widget.Button cancelView;
    public final androidx.recyclerview.widget.RecyclerView mainList;
    public final android.widget.ImageView newView;
    public final android.widget.Button okView;
    public final android.widget.Button resetView;
    public final android.widget.TextView titleView;

    protected DialogPreferenceListBinding(DataBindingComponent bindingComponent, View root, android.widget.Button cancelView, androidx.recyclerview.widget.RecyclerView mainList, android.widget.ImageView newView, android.widget.Button okView, android.widget.Button resetView, android.widget.TextView titleView) {
        // One local field, the slot that setSurface registers the surface in.
        super(bindingComponent, root, 1);
        this.cancelView = cancelView;
        this.mainList = mainList;
        this.newView = newView;
        this.okView = okView;
        this.resetView = resetView;
        this.titleView = titleView;
    }

    protected com.github.kr328.clash.design.ui.Surface mSurface;

    /** Observes the surface as local field 0 and rebinds the paddings to its insets. */
    public void setSurface(com.github.kr328.clash.design.ui.Surface surface) {
        // Switches slot 0's observation to this surface before the field is stored.
        updateRegistration(0, surface);
        this.mSurface = surface;
        // Marks every binding dirty, so the next pending-bindings pass evaluates them again
        // against the new surface.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
