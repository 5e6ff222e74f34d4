/*
 * Handles a media metadata reply for one item. It removes the progress dialog, clears the stored
 * item, rebuilds the track-info fields, resets the scroll offset, clears the pending task, then
 * shows the dialog and logs an analytics event.
 */
package com.mivorio.dev248677.app232196;

/**
 * Fills the track-info fields from media metadata and shows the track-info dialog.
 */
final class RadioMetadataCallback16435 implements TrackInfoCallback {
    final Radio16435 radio;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackMetadata trackMetadata) {
        this.radio.removeDialog(Radio16435.DIALOG_GETTING_TRACK_INFO);
        Radio16435.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null reply leaves artist, album and year empty, while the title and description still
        // come from the item.
        if (trackMetadata != null) {
            this.radio.trackInfoArtist = trackMetadata.getArtist();
            this.radio.trackInfoAlbum = trackMetadata.getAlbum();
            this.radio.trackInfoYear = trackMetadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Stream status text is always cleared on this path, so none from an earlier stream reply
        // stays in the field.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio16435.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio16435.clearTrackInfoTask(this.radio);
        this.radio.showDialog(Radio16435.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    RadioMetadataCallback16435(Radio16435 radio16435, AudioItem audioItem) {
        this.radio = radio16435;
        this.item = audioItem;
    }
}
