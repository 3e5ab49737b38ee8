/*
 * Reads UiConfiguration back from a parcel through a ParcelDecoder and
 * UiConfiguration$$serializer, mirroring writeToParcel. It also supplies typed arrays of the
 * requested size for parcel arrays.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UiConfiguration$CREATOR implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return UiConfiguration$$serializer.INSTANCE.deserialize(new ParcelDecoder(in));
    }

    public final Object[] newArray(int size) {
        return new UiConfiguration[size];
    }
}
