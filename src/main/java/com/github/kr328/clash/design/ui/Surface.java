package com.github.kr328.clash.design.ui;

import androidx.databinding.BaseObservable;

/**
 * The window area a screen draws in; bindings observe it and pad their root by its insets.
 */
public class Surface extends BaseObservable {
    /** Field id that observers see when the insets change. */
    public static final int INSETS = 14;

    public Insets insets;

    public void setInsets(Insets insets) {
        this.insets = insets;
        notifyPropertyChanged(INSETS);
    }
}
