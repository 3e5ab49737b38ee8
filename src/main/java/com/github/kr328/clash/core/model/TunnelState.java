/*
 * Carries the tunnel mode as a Parcelable whose parcel form is written and read by
 * TunnelState$$serializer rather than by hand-written field writes. Two instances are equal when
 * they hold the same mode constant.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class TunnelState implements Parcelable {
    public static final TunnelState$CREATOR CREATOR = new TunnelState$CREATOR();

    public final TunnelState$Mode mode;

    // Serialization constructor: bit 0 of seenFields marks that "mode" was present.
    public TunnelState(int seenFields, final TunnelState$Mode mode) {
        // When bit 0 is clear, the mode was absent from the input, and construction fails with a
        // missing-field exception instead of storing a value.
        if (1 != (seenFields & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 1, TunnelState$$serializer.descriptor);
        }
        this.mode = mode;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // TunnelState$CREATOR decodes with the same serializer, so both sides must keep one field
        // layout.
        TunnelState$$serializer.INSTANCE.serialize(new ParcelEncoder(dest), this);
    }

    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TunnelState)) {
            return false;
        }

        final TunnelState that = (TunnelState) o;
        return this.mode == that.mode;
    }

    public final int hashCode() {
        return this.mode.hashCode();
    }

    public final String toString() {
        return "TunnelState(mode=" + this.mode + ")";
    }
}
