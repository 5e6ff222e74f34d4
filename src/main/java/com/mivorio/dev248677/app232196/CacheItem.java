package com.mivorio.dev248677.app232196;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry. Entries are not changed in place: CacheItemBuilder copies one, and the
 * store puts the built copy in its place.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    /** The progress value that the store's setProgress keeps. */
    final int size;
    final CacheState state;
    /** True while the downloaded file is present. */
    final boolean locked;
    /** Path of the local file. */
    final String key;

    CacheItem(CacheItemBuilder builder) {
        this.size = builder.size;
        this.state = builder.state;
        this.locked = builder.locked;
        this.key = builder.key;
    }

    CacheItem(Parcel in) {
        this.size = in.readInt();
        String stateName = in.readString();
        this.state = stateName != null ? CacheState.valueOf(stateName) : null;
        this.locked = in.readInt() != 0;
        this.key = in.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state != null ? state : CacheState.NONE;
    }

    public boolean isAvailable() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(size);
        out.writeString(state != null ? state.name() : null);
        out.writeInt(locked ? 1 : 0);
        out.writeString(key);
    }
}
