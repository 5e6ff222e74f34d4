/*
 * Looks up one row's thumbnail in the loader's cache or loads it from the resource array, then
 * hands it to the request. It runs on the loader's worker thread.
 */
package com.mivorio.dev248677.app232196;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Loads one row's thumbnail from R.array.activity_icons into the cache and hands it to its request.
 */
public class ImageLoadTask implements Runnable {
    private final ImageLoader loader;
    /**
     * index and request must be set before run; they are read without checks.
     */
    int index;
    ImageRequest request;

    public ImageLoadTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Drawable drawable = loader.cache.get(index);
        if (drawable == null) {
            // Reads loader.resources at run time, so resources swapped by updateResources apply to
            // tasks still queued.
            TypedArray icons = loader.resources.obtainTypedArray(R.array.activity_icons);
            drawable = icons.getDrawable(index);
            icons.recycle();
            if (drawable == null) {
                // A missing drawable is neither cached nor delivered, so the row keeps its current
                // image.
                return;
            }
            loader.cache.put(index, drawable);
        }
        request.deliver(drawable);
    }
}
