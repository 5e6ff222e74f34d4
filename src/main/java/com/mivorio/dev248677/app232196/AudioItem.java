package com.mivorio.dev248677.app232196;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: a live stream, an asset under the playlist's folder (a URI with no scheme) or a remote
 * file. Built with AudioItemBuilder; the URI is the track's key.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String uri;
    final String path;
    final PlayerMode sourceType;
    final String artist;
    final String album;
    final String artworkUrl;
    final int duration;
    final String description;

    AudioItem(AudioItemBuilder builder) {
        title = builder.title;
        uri = builder.uri;
        path = builder.path;
        sourceType = builder.sourceType;
        artist = builder.artist;
        album = builder.album;
        artworkUrl = builder.artworkUrl;
        duration = builder.duration;
        description = builder.description;
    }

    AudioItem(Parcel in) {
        title = in.readString();
        uri = in.readString();
        path = in.readString();
        sourceType = PlayerMode.valueOf(in.readString());
        artist = in.readString();
        album = in.readString();
        artworkUrl = in.readString();
        duration = in.readInt();
        description = in.readString();
    }

    /** The shared blank item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    /** What to play: the local copy at path when it exists, else the URI. */
    public String getPlaybackUrl() {
        return path != null && path.length() > 0 && new File(path).exists() ? path : uri;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    /** No source gives a track's year (the tag readers hand it on in TrackMetadata), so it is empty. */
    public String getYear() {
        return "";
    }

    public String getDescription() {
        return description;
    }

    public PlayerMode getMode() {
        return sourceType;
    }

    /** An asset under the playlist's folder: its URI has no scheme. */
    public boolean isAsset() {
        return uri != null && uri.length() > 0 && !uri.contains("://");
    }

    /** A remote file, which may be downloaded to the cache (not a live stream, not an asset). */
    public boolean isDownloadable() {
        return !sourceType.isLive() && uri != null && uri.contains("://");
    }

    /** A live stream's title only names the station, so its URL goes into the shared text too. */
    public boolean isStreamTitle() {
        return sourceType.isLive();
    }

    /** Same track: both null, or the same URI. */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a == b || (a != null && b != null && a.uri != null && a.uri.equals(b.uri));
    }

    public boolean isSameAs(AudioItem other) {
        return isSameTrack(this, other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(path);
        out.writeString(sourceType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artworkUrl);
        out.writeInt(duration);
        out.writeString(description);
    }
}
