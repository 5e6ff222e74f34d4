package com.mivorio.dev248677.app232196;

/**
 * The kind of a track: a live stream (STREAM) or a file reached by its URI (URI: an asset or a remote file).
 * STREAM is also the screens' player type.
 */
public enum PlayerMode {
    STREAM,
    URI;

    /** A live stream: it has no end and is never downloaded. */
    public boolean isLive() {
        return this == STREAM;
    }
}
