package com.mivorio.dev248677.app232196;

import android.os.Environment;

/**
 * The audio cache's switches. The app has no settings screen for them, so they are constants.
 */
public final class CacheSettings {
    private CacheSettings() {
    }

    /** Downloads go to external storage, so the cache works only while it is mounted. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Keep an entry marked available while its file is in use. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** Start the downloads of entries left QUEUED. */
    public static boolean isDownloadEnabled() {
        return true;
    }
}
