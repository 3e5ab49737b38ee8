/*
 * Holds the app's palette as Compose color values stored in long fields, each built once from a
 * packed color constant when the class is initialised.
 */
package com.github.kr328.clash;

import androidx.compose.ui.graphics.ColorKt;

public abstract class VelaColors {
    public static final long Cream = ColorKt.Color(4294176739L);
    public static final long Card = ColorKt.Color(4294703344L);
    public static final long Ink = ColorKt.Color(4280166950L);
    public static final long Sub = ColorKt.Color(4285298031L);
    public static final long Green = ColorKt.Color(4281306235L);
    public static final long GreenSoft = ColorKt.Color(4293194220L);
    public static final long Danger = ColorKt.Color(4290004026L);

    static {
        ColorKt.Color(1728053247);
    }
}
