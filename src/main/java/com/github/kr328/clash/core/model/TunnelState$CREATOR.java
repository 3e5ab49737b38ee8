/*
 * Rebuilds TunnelState objects from a parcel by wrapping it in a ParcelDecoder and decoding with
 * TunnelState$$serializer, the counterpart of writeToParcel. newArray makes empty typed arrays.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TunnelState$CREATOR implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return TunnelState$$serializer.INSTANCE.deserialize(new ParcelDecoder(in));
    }

    public final Object[] newArray(int size) {
        return new TunnelState[size];
    }
}
