/*
 * Binding for a text-input dialog. It exposes the Material input field and the layout around it,
 * so callers read and change the text and its decoration directly, because the binding holds no
 * variables.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogTextFieldBinding extends ViewDataBinding {
    public final com.google.android.material.textfield.TextInputEditText textField;
    public final com.google.android.material.textfield.TextInputLayout textLayout;

    protected DialogTextFieldBinding(DataBindingComponent bindingComponent, View root, com.google.android.material.textfield.TextInputEditText textField, com.google.android.material.textfield.TextInputLayout textLayout) {
        super(bindingComponent, root, 0);
        this.textField = textField;
        this.textLayout = textLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the data binding runtime that no variable id is accepted, so this
        // layout takes no binding variables.
        return false;
    }
}
