package com.mivorio.dev248677.app232196;

/**
 * State of one audio cache entry: its download, and the player's use of it.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, PAUSED, STOPPED, STREAMING
}
