/*
 * Playback states: stopped, preparing, playing, paused.
 */
package com.mivorio.dev248677.app232196;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
