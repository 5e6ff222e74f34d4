/*
 * Keeps cache entries keyed by track URI. Each setter copies the current entry (or a new entry's
 * defaults) into a CacheItemBuilder, changes one field and stores the built result under the URI.
 * Readers get CacheItem.empty() for unknown URIs, so getPath, getStatus and isCached work on any
 * URI. The map has two serial forms: a Parcel form (count, then URI and the item's own parcel
 * form) and the index file form (count, then URI, progress, state name, available flag and path).
 * write and read must stay in step field by field.
 */
package com.mivorio.dev248677.app232196;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache store: track URI to CacheItem. It travels to and from the cache index workers
 * as a Parcelable, and they keep it in the index file with write/read. The listener is neither
 * parcelled nor saved.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * A shared instance that starts with no entries; its setters change it like any other map.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Reads the count, then that many URI and item pairs, in the order writeToParcel wrote
            // them; a count of zero or less gives an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                map.items.put(in.readString(), new CacheItem(in));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * A HashMap, so entries are written in no fixed order, and a second put for the same URI
     * replaces the first.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Only setStatus tells the listener anything; when it is null nobody is told.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** A builder holding the entry for the URI, or a new entry's defaults. */
    private CacheItemBuilder edit(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets the shared empty item rather than null, so callers can read its
        // fields directly.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean isCached(String uri) {
        CacheItem item = getItem(uri);
        // All three must hold: an entry marked available whose path is null or "" does not count
        // as cached.
        return item.available && item.path != null && item.path.length() > 0;
    }

    @Override
    public boolean contains(String uri) {
        // Unlike isCached, this is true for any stored entry, whatever its state or path.
        return items.containsKey(uri);
    }

    /** Name of the entry's local file, "" if it has none. */
    @Override
    public String getLabel(String uri) {
        // File.getName keeps the part after the last separator, e.g. a path ending in
        // cache/song.mp3 gives song.mp3.
        return new File(getPath(uri)).getName();
    }

    @Override
    public String getCacheDirectory() {
        // A fixed folder under external storage, so every instance reports the same directory.
        return new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.mivorio.dev248677.app232196/cache").getPath();
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String buildPath(String uri) {
        // guessFileName takes the name from the URI, e.g. one ending in /song.mp3 gives <cache
        // directory>/song.mp3. The path is only built here; setPath records it.
        return new File(getCacheDirectory(), URLUtil.guessFileName(uri, null, null)).getPath();
    }

    @Override
    public void setPath(String uri, String path) {
        CacheItemBuilder builder = edit(uri);
        builder.path = path;
        items.put(uri, builder.build());
    }

    @Override
    public void setProgress(String uri, int progress) {
        CacheItemBuilder builder = edit(uri);
        builder.progress = progress;
        items.put(uri, builder.build());
    }

    @Override
    public void setItemProgress(String uri, int progress, CacheState state) {
        // Progress is stored first, so by the time setStatus notifies the listener the new
        // progress is already in place.
        setProgress(uri, progress);
        setStatus(uri, state);
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).getState();
    }

    /** Tells the listener when the state changes. */
    @Override
    public void setStatus(String uri, CacheState state) {
        // The old state is read before the write so the change can be detected; setting the same
        // state again stores it without notifying.
        CacheState old = getStatus(uri);
        CacheItemBuilder builder = edit(uri);
        builder.state = state;
        items.put(uri, builder.build());
        if (old != state && listener != null) {
            listener.onStatusChanged(uri, state);
        }
    }

    @Override
    public void setAvailable(String uri, boolean available) {
        CacheItemBuilder builder = edit(uri);
        builder.available = available;
        items.put(uri, builder.build());
    }

    /** Writes the entries in the cache index file's form. */
    void write(DataOutputStream out) throws IOException {
        // Layout: a leading count, then for each entry the URI, progress, state name, available
        // flag and path. read consumes them in exactly this order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.progress);
            out.writeUTF(item.getState().name());
            out.writeBoolean(item.available);
            out.writeUTF(item.path);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        for (int i = in.readInt(); i > 0; i--) {
            String uri = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.progress = in.readInt();
            // valueOf accepts only names of current CacheState constants, as write stores them.
            builder.state = CacheState.valueOf(in.readUTF());
            builder.available = in.readBoolean();
            builder.path = in.readUTF();
            map.items.put(uri, builder.build());
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same shape that CREATOR reads back; the listener is not included.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
