/*
 * Binding for a search dialog with a close button, a keyword field and a result list, plus one
 * observed Surface. Callers pass the Surface after inflation. Until then mSurface is null and slot
 * 0 has nothing registered. After that, each Surface change marks every binding expression dirty.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogSearchBinding extends ViewDataBinding {
    public final android.widget.ImageView closeView;
    public final androidx.appcompat.widget.AppCompatEditText keywordView;
    public final com.github.kr328.clash.design.view.AppRecyclerView mainList;

    protected DialogSearchBinding(DataBindingComponent bindingComponent, View root, android.widget.ImageView closeView, androidx.appcompat.widget.AppCompatEditText keywordView, com.github.kr328.clash.design.view.AppRecyclerView mainList) {
        // One local field: the slot that setSurface registers the Surface in.
        super(bindingComponent, root, 1);
        this.closeView = closeView;
        this.keywordView = keywordView;
        this.mainList = mainList;
    }

    protected com.github.kr328.clash.design.ui.Surface mSurface;

    /** Observes the surface as local field 0 and rebinds the paddings to its insets. */
    public void setSurface(com.github.kr328.clash.design.ui.Surface surface) {
        updateRegistration(0, surface);
        this.mSurface = surface;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
