/*
 * Binding for a preference row that pairs an icon, a title and a summary with a Material switch.
 * The binding observes nothing, so the caller reads and sets the switch state through switchView.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PreferenceSwitchBinding extends ViewDataBinding {
    public final View iconView;
    public final android.widget.TextView summaryView;
    public final com.google.android.material.switchmaterial.SwitchMaterial switchView;
    public final android.widget.TextView titleView;

    protected PreferenceSwitchBinding(DataBindingComponent bindingComponent, View root, View iconView, android.widget.TextView summaryView, com.google.android.material.switchmaterial.SwitchMaterial switchView, android.widget.TextView titleView) {
        // Zero local fields: no observable is registered, so the row changes only when callers set
        // its views.
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.switchView = switchView;
        this.titleView = titleView;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
