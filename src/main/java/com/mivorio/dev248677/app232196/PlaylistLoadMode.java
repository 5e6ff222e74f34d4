package com.mivorio.dev248677.app232196;

/** How a playlist is loaded; it is the playlist's type (Playlist.getType). */
public enum PlaylistLoadMode {
    AUTOMATIC
}
