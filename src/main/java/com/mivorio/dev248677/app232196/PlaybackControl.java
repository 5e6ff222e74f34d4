package com.mivorio.dev248677.app232196;

/**
 * An interface that abstracts the playback controls of a media player implementation.
 */
public interface PlaybackControl {
    /**
     * Halts audio playback.
     */
    void pause();

    /**
     * Determines if audio is currently being played.
     *
     * @return True if audio is being played.
     */
    boolean isPlaying();
}
