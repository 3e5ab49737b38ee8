/*
 * Makes the UI configuration Parcelable by handing the whole object to UiConfiguration$$serializer
 * through a ParcelEncoder built around the parcel. describeContents reports no special
 * contents.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UiConfiguration implements Parcelable {
    public static final UiConfiguration$CREATOR CREATOR = new UiConfiguration$CREATOR();

    public final void writeToParcel(Parcel parcel, int i) {
        UiConfiguration$$serializer.INSTANCE.serialize(new ParcelEncoder(parcel), this);
    }

    public final int describeContents() {
        return 0;
    }
}
