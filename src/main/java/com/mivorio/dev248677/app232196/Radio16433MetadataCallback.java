/*
 * Takes the result of a metadata lookup for one item. It removes dialog 3 and fills the activity's
 * track-info fields from the item and the metadata. It then shows dialog 2 and records an
 * analytics event.
 */
package com.mivorio.dev248677.app232196;

final class Radio16433MetadataCallback implements TrackInfoCallback {

  final Radio16433 radio;

  final AudioItem item;

  Radio16433MetadataCallback(Radio16433 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata metadata) {
    radio.removeDialog(3);
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    // Null metadata sets artist, album and year to empty strings, so values from an earlier item
    // are not kept.
    if (metadata != null) {
      radio.trackInfoArtist = metadata.getArtist();
      radio.trackInfoAlbum = metadata.getAlbum();
      radio.trackInfoYear = metadata.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // Stream details never come from metadata, so this field is always cleared.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // The old scroll position is dropped only after every field is set.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoItem = null;
    radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
