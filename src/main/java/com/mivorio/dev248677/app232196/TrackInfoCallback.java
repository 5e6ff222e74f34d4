package com.mivorio.dev248677.app232196;

/**
 * Answer of a tag task, on the main thread: the tags read, or TrackMetadata.empty() when they could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackMetadata metadata);
}
