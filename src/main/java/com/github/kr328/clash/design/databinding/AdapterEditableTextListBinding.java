/*
 * Base binding that keeps the delete ImageView and the TextView a subclass passes in. It declares
 * zero observed local fields to ViewDataBinding and no variables, so setVariable returns false for
 * every id.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AdapterEditableTextListBinding extends ViewDataBinding {
    public final android.widget.ImageView deleteView;
    public final android.widget.TextView textView;

    protected AdapterEditableTextListBinding(DataBindingComponent bindingComponent, View root, android.widget.ImageView deleteView, android.widget.TextView textView) {
        super(bindingComponent, root, 0);
        this.deleteView = deleteView;
        this.textView = textView;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
