/*
 * Holds the dashboard thumbnails in memory, keyed by row index. Every method is synchronized
 * because the loader's worker thread writes entries while the UI side may read them.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * In-memory cache of the dashboard thumbnails, by row index.
 */
public class ImageCacheStore {
    private final SparseArray<Drawable> images = new SparseArray<Drawable>();

    public ImageCacheStore(Context context) {
    }

    public synchronized boolean contains(int index) {
        // A stored null counts as absent.
        return images.get(index) != null;
    }

    public synchronized Drawable get(int index) {
        return images.get(index);
    }

    public synchronized void put(int index, Drawable drawable) {
        images.put(index, drawable);
    }

    public synchronized void clear() {
        images.clear();
    }
}
