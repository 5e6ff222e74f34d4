/*
 * Shows dialog 2 with only the item's title and description set. It clears artist, album, year and
 * stream fields so earlier values do not linger, drops the pending task and item, resets the
 * scroll offset and records an analytics event.
 */
package com.mivorio.dev248677.app232196;

final class Radio16433TrackInfoFallback implements Runnable {

  final Radio16433 radio;

  final AudioItem item;

  Radio16433TrackInfoFallback(Radio16433 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

	@Override
  public final void run() {
    radio.removeDialog(3);
    radio.trackInfoTask = null;
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
