package com.mivorio.dev248677.app232196;

// Builder for AudioItem
public final class AudioItemBuilder {
    /**
     * Fields default to empty strings, a URI source and zero duration, so build() with nothing set
     * yields a blank item rather than nulls.
     */
    String title = "";
    String uri = "";
    String path = "";
    PlayerMode sourceType = PlayerMode.URI;
    String artist = "";
    String album = "";
    String artworkUrl = "";
    int duration = 0;
    String description = "";

    // Initialize builder with default values
    public AudioItemBuilder() {
    }

    // Initialize builder with values in an existing AudioItem
    public AudioItemBuilder(AudioItem item) {
        // item must not be null.
        this.title = item.title;
        this.uri = item.uri;
        this.path = item.path;
        this.sourceType = item.sourceType;
        this.artist = item.artist;
        this.album = item.album;
        this.artworkUrl = item.artworkUrl;
        this.duration = item.duration;
        this.description = item.description;
    }

    // Creates a new AudioItem instance using the current state of this builder
    public final AudioItem build() {
        return new AudioItem(this);
    }
}
