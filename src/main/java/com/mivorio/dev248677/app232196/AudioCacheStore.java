package com.mivorio.dev248677.app232196;

/**
 * The audio cache, keyed by the track URI: each entry holds the local file path, a progress value,
 * a CacheState and whether the file is present (available).
 */
public interface AudioCacheStore {
    void setListener(CacheListener listener);

    CacheItem getItem(String uri);

    boolean isCached(String uri);

    boolean contains(String uri);

    String getLabel(String uri);

    String getCacheDirectory();

    String getPath(String uri);

    String buildPath(String uri);

    void setPath(String uri, String path);

    void setProgress(String uri, int progress);

    void setItemProgress(String uri, int progress, CacheState state);

    CacheState getStatus(String uri);

    void setStatus(String uri, CacheState state);

    void setAvailable(String uri, boolean available);
}
