package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a station screen's playlist from its path ("Folder/name") and its four parallel string arrays
 * (RadioNNNNN_track_files, _titles, _descriptions, _types). Entries are taken as they are; the ones of type
 * "playlist" are fetched by PlaylistExpander instead.
 */
public class PlaylistBuilder {
    private final Playlist playlist = new Playlist();

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder setPath(String path) {
        playlist.id = path;
        playlist.name = path.substring(path.lastIndexOf('/') + 1);
        return this;
    }

    public PlaylistBuilder setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        String[] files = res.getStringArray(filesId);
        String[] titles = res.getStringArray(titlesId);
        String[] descriptions = res.getStringArray(descriptionsId);
        String[] types = res.getStringArray(typesId);
        for (int i = 0; i < files.length; i++) {
            playlist.addTrack(files[i], entry(titles, i), entry(descriptions, i), entry(types, i));
        }
        return this;
    }

    /** The array's entry at i, or "" past its end. */
    static String entry(String[] array, int i) {
        return i < array.length ? array[i] : "";
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        playlist.type = mode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlist.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        playlist.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        playlist.owner = owner;
        return this;
    }

    /** The playlist, or null when no path was given. */
    public Playlist build() {
        return playlist.id == null ? null : playlist;
    }
}
