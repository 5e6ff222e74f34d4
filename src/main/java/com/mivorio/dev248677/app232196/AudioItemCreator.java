package com.mivorio.dev248677.app232196;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor.
 */
final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
