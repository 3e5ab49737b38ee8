/*
 * Reads UiConfiguration back from a parcel through an EncodeHelper and
 * UiConfiguration$$serializer, mirroring writeToParcel. It also supplies typed arrays of the
 * requested size for parcel arrays.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.compose.foundation.internal.EncodeHelper;

public final class UiConfiguration$CREATOR implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        EncodeHelper wrapper = new EncodeHelper(in);
        return (UiConfiguration) UiConfiguration$$serializer.INSTANCE.deserialize(wrapper);
    }


    public final Object[] newArray(int size) {
        return new UiConfiguration[size];
    }
}
