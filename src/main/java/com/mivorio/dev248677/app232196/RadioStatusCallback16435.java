/*
 * Handles a stream status reply for one item. It removes the progress dialog, clears the stored
 * item, builds the title and a multi-line status summary, and empties the metadata fields. It then
 * resets the scroll offset, clears the pending task, and shows the track-info dialog.
 */
package com.mivorio.dev248677.app232196;

/**
 * Fills the track-info fields from a stream status reply and shows the track-info dialog.
 */
final class RadioStatusCallback16435 implements StreamInfoCallback {
    final Radio16435 radio;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamStatus streamStatus) {
        // The progress dialog is removed on both paths, with or without a usable reply.
        this.radio.removeDialog(Radio16435.DIALOG_GETTING_TRACK_INFO);
        Radio16435.clearTrackInfoItem(this.radio);
        // A null reply, or the shared empty status compared by reference, keeps only the item
        // title and clears the status text.
        if (streamStatus != null && streamStatus != StreamStatus.empty()) {
            String object = System.getProperty("line.separator");
            if (streamStatus.getSongTitle().length() > 0) {
                // A non-empty song title follows the item title after a blank line, e.g. title +
                // separator + separator + song.
                this.radio.trackInfoTitle = this.item.getTitle() + object + object + streamStatus.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. E.g. 12 current and 9
            // unique listeners print "Current Listeners: 12 (9 unique)". The bitrate ends the
            // text, with no separator after it.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(streamStatus.getStatus() != 0 ? "Status: online" : "Status: offline").append(object)
                    .append("Current Listeners: ").append(streamStatus.getCurrentListeners())
                    .append(" (").append(streamStatus.getUniqueListeners()).append(" unique)").append(object)
                    .append("Peak Listeners: ").append(streamStatus.getPeakListeners()).append(object)
                    .append("Max Listeners: ").append(streamStatus.getMaxListeners()).append(object)
                    .append("Bitrate: ").append(streamStatus.getBitrate())
                    .toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio16435.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio16435.clearTrackInfoTask(this.radio);
        this.radio.showDialog(Radio16435.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }

    RadioStatusCallback16435(Radio16435 radio16435, AudioItem audioItem) {
        this.radio = radio16435;
        this.item = audioItem;
    }
}
