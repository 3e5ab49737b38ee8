/*
 * Binding for a clickable preference row with an icon, a title and a summary. It declares no
 * variables and observes nothing, so callers fill the three views directly.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PreferenceClickableBinding extends ViewDataBinding {
    /**
     * Typed as a plain View, so any kind of view can serve as the icon.
     */
    public final View iconView;
    public final android.widget.TextView summaryView;
    public final android.widget.TextView titleView;

    protected PreferenceClickableBinding(DataBindingComponent bindingComponent, View root, View iconView, android.widget.TextView summaryView, android.widget.TextView titleView) {
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.titleView = titleView;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
