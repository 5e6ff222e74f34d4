package com.mivorio.dev248677.app232196;

/**
 * Fills track info from media metadata, then swaps the progress dialog for the track-info dialog; null metadata leaves
 * artist, album and year empty.
 */
final class Radio16432TrackInfoCallback implements TrackInfoCallback {

  final Radio16432 radio;

  final AudioItem item;

  Radio16432TrackInfoCallback(Radio16432 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata metadata) {
    radio.removeDialog(Radio16432.DIALOG_GETTING_TRACK_INFO);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    if (metadata != null) {
      radio.trackInfoArtist = metadata.getArtist();
      radio.trackInfoAlbum = metadata.getAlbum();
      radio.trackInfoYear = metadata.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // The dialog opens at the top once every field is set.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(Radio16432.DIALOG_TRACK_INFO);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
