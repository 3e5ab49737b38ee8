/*
 * Rebuilds TunnelState objects from a parcel by wrapping it in an EncodeHelper and decoding with
 * TunnelState$$serializer, the counterpart of writeToParcel. newArray makes empty typed arrays.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.compose.foundation.internal.EncodeHelper;

public final class TunnelState$CREATOR implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        EncodeHelper wrapper = new EncodeHelper(in);
        return (TunnelState) TunnelState$$serializer.INSTANCE.deserialize(wrapper);
    }

    public final Object[] newArray(int size) {
        return new TunnelState[size];
    }
}
