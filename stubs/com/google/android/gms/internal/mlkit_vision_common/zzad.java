/*
 * Stand-in for an ML Kit internal class that no served version exposes to Java: the protobuf field
 * annotation (its tag) that FieldDescriptor.Builder.withProperty takes.
 */
package com.google.android.gms.internal.mlkit_vision_common;

import java.lang.annotation.Annotation;

public final class zzad implements Annotation {
    private final int tag;

    public zzad(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    public Class<? extends Annotation> annotationType() {
        return zzad.class;
    }
}
