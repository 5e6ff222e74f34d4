package com.mivorio.dev248677.app232196;

/**
 * Shows the track-info dialog with only title and description set; artist, album, year and stream fields are
 * cleared so no earlier item's values remain.
 */
final class Radio16432TrackInfoFallback implements Runnable {

  final Radio16432 radio;

  final AudioItem item;

  Radio16432TrackInfoFallback(Radio16432 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

	@Override
  public final void run() {
    radio.removeDialog(Radio16432.DIALOG_GETTING_TRACK_INFO);
    radio.trackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(Radio16432.DIALOG_TRACK_INFO);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
