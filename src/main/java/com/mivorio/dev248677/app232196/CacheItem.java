package com.mivorio.dev248677.app232196;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry. Entries are not changed in place: CacheItemBuilder copies one, and the
 * store puts the built copy in its place.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    /** The progress value that the store's setProgress keeps. */
    final int progress;
    final CacheState state;
    /** True while the downloaded file is present. */
    final boolean available;
    /** Path of the local file. */
    final String path;

    CacheItem(CacheItemBuilder builder) {
        this.progress = builder.progress;
        this.state = builder.state;
        this.available = builder.available;
        this.path = builder.path;
    }

    CacheItem(Parcel in) {
        this.progress = in.readInt();
        String stateName = in.readString();
        this.state = stateName != null ? CacheState.valueOf(stateName) : null;
        this.available = in.readInt() != 0;
        this.path = in.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state != null ? state : CacheState.NONE;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(progress);
        out.writeString(state != null ? state.name() : null);
        out.writeInt(available ? 1 : 0);
        out.writeString(path);
    }
}
