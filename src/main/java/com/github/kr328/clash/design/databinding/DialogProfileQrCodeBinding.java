/*
 * Holds the view binding for a dialog that shows a QR code, exposing its one image view so callers
 * can set the picture themselves.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogProfileQrCodeBinding extends ViewDataBinding {
    public final android.widget.ImageView qrCode;

    protected DialogProfileQrCodeBinding(DataBindingComponent bindingComponent, View root, android.widget.ImageView qrCode) {
        // Zero local fields: nothing is observed here, so the binding never rebinds on its own.
        super(bindingComponent, root, 0);
        this.qrCode = qrCode;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
