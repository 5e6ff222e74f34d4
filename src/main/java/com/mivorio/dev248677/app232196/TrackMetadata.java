package com.mivorio.dev248677.app232196;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file, as MediaMetadataRetriever reads them; a tag the file lacks is null.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null);

    private final String uri;
    private final String artist;
    private final String album;
    private final String year;

    private TrackMetadata(String uri, String artist, String album, String year) {
        this.uri = uri;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The shared "nothing read" instance, compared by reference. */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    /** The tags of the retriever's data source; uri names that source (null for an asset). */
    static TrackMetadata read(MediaMetadataRetriever retriever, String uri) {
        return new TrackMetadata(uri, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    public String getUri() {
        return uri;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
