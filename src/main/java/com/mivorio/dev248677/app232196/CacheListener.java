/*
 * Receives a new state for the audio cache entry named by key.
 */
package com.mivorio.dev248677.app232196;

public interface CacheListener {
    void onStatusChanged(String key, CacheState state);
}
