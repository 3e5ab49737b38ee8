/*
 * Base binding holding the delete ImageView and the key and value TextViews handed over by a
 * subclass. It observes no local fields, the 0 given to ViewDataBinding, and setVariable accepts
 * no id, always returning false.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AdapterEditableTextMapBinding extends ViewDataBinding {
    public final android.widget.ImageView deleteView;
    public final android.widget.TextView keyView;
    public final android.widget.TextView valueView;

    protected AdapterEditableTextMapBinding(DataBindingComponent bindingComponent, View root, android.widget.ImageView deleteView, android.widget.TextView keyView, android.widget.TextView valueView) {
        super(bindingComponent, root, 0);
        this.deleteView = deleteView;
        this.keyView = keyView;
        this.valueView = valueView;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
