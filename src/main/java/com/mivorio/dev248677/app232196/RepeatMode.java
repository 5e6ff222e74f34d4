package com.mivorio.dev248677.app232196;

/** What a playlist does at the end of a track (ONE_TRACK) or of the list (ALL_TRACKS). */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
