package com.mivorio.dev248677.app232196;

/** Why a playlist moves on: the user asked for the next track, or the current one ended. */
public enum TrackAdvance {
    MANUAL,
    AUTOMATIC
}
