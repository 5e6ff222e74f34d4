/*
 * Removes the progress dialog and clears the stored item and the pending task before filling any
 * field. It resets the scroll offset and sets showingTrackInfo before the dialog is shown. The
 * analytics label records an AssetFileDescriptor error as the reason this path ran.
 */
package com.mivorio.dev248677.app232196;

/**
 * Fallback that shows the track-info dialog with only the item's title and description; every other field is
 * cleared.
 */
final class TrackInfoShowRunnable16435 implements Runnable {
    final Radio16435 radio;
    final AudioItem item;

    @Override
    public final void run() {
        this.radio.removeDialog(Radio16435.DIALOG_GETTING_TRACK_INFO);
        Radio16435.clearTrackInfoItem(this.radio);
        Radio16435.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio16435.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio16435.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoShowRunnable16435(Radio16435 radio16435, AudioItem audioItem) {
        this.radio = radio16435;
        this.item = audioItem;
    }
}
