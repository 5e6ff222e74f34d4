package com.mivorio.dev248677.app232196;

/**
 * Answer of a StreamInfoTask, on the main thread: the stream's status, or StreamStatus.empty() when none came back.
 */
public interface StreamInfoCallback {
    void onStreamInfo(StreamStatus status);
}
