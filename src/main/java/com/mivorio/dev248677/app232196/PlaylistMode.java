package com.mivorio.dev248677.app232196;

/** Order in which a playlist advances. */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
