package com.mivorio.dev248677.app232196;

import android.content.Context;

/** The player settings of the screens. No setting changes them, so the player type is a live stream. */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    public static PlayerMode getPlayerMode(Context context) {
        return PlayerMode.STREAM;
    }
}
