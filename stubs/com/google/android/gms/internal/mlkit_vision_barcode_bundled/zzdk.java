/*
 * Stand-in for an ML Kit internal class that no served version exposes to Java: the protobuf
 * varint size of an int.
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class zzdk {
    /** Bytes a varint takes for the value; negative ints are sign-extended to ten bytes. */
    public static int zzA(int value) {
        if (value < 0) return 10;
        int size = 1;
        while ((value >>>= 7) != 0) size++;
        return size;
    }
}
