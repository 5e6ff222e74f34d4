/*
 * Turns a stream status result into the activity's track-info fields and then shows dialog 2. With
 * a usable status, the song title is added below the item title and a multi-line listener and
 * bitrate summary fills trackInfoShoutcast. Otherwise only the item title is set and the summary
 * is cleared. In both cases dialog 3 is removed, the task reference is cleared and an analytics
 * event is recorded.
 */
package com.mivorio.dev248677.app232196;

final class Radio16433TrackInfoCallback implements StreamInfoCallback {
  final Radio16433 radio;
  /** Current set item for selected track info. */
  final AudioItem item;

  Radio16433TrackInfoCallback(Radio16433 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamStatus status) {
    radio.removeDialog(3);
    radio.trackInfoTask = null;
    // A null status and the shared empty status both take the plain branch.
    if (status != null && status != StreamStatus.empty()) {
      String lineFeed = System.getProperty("line.separator");
      String itemTitle = item.getTitle();
      if (status.getSongTitle().length() > 0) {
        // For an item title A and a song title B, the result is A, an empty line, then B, built
        // with the platform line separator.
        radio.trackInfoTitle = itemTitle
          + lineFeed + lineFeed + status.getSongTitle();
      } else {
        radio.trackInfoTitle = itemTitle;
      }
      StringBuilder sb = new StringBuilder();
      String name = "Status: offline";
      // Any non-zero status code reads as online, and only zero reads as offline.
      if (status.getStatus() != 0) {
        name = "Status: online";
      }
      sb.append(name);
      sb.append(lineFeed);
      sb.append("Current Listeners: " + status.getCurrentListeners()
        + " (" + status.getUniqueListeners() + " unique)");
      sb.append(lineFeed);
      sb.append("Peak Listeners: " + status.getPeakListeners());
      sb.append(lineFeed);
      sb.append("Max Listeners: " + status.getMaxListeners());
      sb.append(lineFeed);
      sb.append("Bitrate: " + status.getBitrate());
      radio.trackInfoShoutcast = sb.toString();
    } else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are cleared on both paths, so no earlier item's values remain.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoItem = null;
    radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
