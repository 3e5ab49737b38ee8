/*
 * Stand-in for an ML Kit internal type that no served version exposes to Java; only its name is used.
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class zzeo {
}
