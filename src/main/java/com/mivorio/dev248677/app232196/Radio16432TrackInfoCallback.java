package com.mivorio.dev248677.app232196;

/**
 * Fills track info from media metadata, then swaps dialog 3 for dialog 2; null metadata leaves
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
  public final void onMetadata(TrackMetadata metadata) {
    radio.removeDialog(3);
    Radio16432.clearPendingInfo(radio);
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
    // The text is built only after every field is set.
    Radio16432.buildTrackInfoText(radio);
    radio.showingTrackInfo = true;
    Radio16432.resetTrackInfoScroll(radio);
    radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
