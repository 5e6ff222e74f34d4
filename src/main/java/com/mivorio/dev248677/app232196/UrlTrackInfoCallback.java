/*
 * Runs when a stream status request for a live item answers. It closes Radio16432's progress
 * dialog, fills the dialog's text fields from the status, and opens the track info dialog.
 */
package com.mivorio.dev248677.app232196;

/**
 * Shows a live item's stream status in Radio16432's info dialog; an empty or null status leaves
 * only the title.
 */
final class UrlTrackInfoCallback implements StreamInfoCallback {
  final Radio16432 radio;

  final AudioItem item;

  UrlTrackInfoCallback(Radio16432 audioTop, AudioItem item) {
    this.radio = audioTop;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamStatus status) {
    radio.removeDialog(Radio16432.DIALOG_GETTING_TRACK_INFO);
    radio.trackInfoItem = null;
    // The empty status is one shared instance, so this reference check catches it.
    if (status != null && status != StreamStatus.empty()) {
      String lineFeed = System.getProperty("line.separator");
      // A non-empty song title follows the item title after a blank line.
      if (status.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() + lineFeed + lineFeed + status.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      StringBuilder sb = new StringBuilder();
      sb.append(status.getStatus() != 0 ? "Status: online" : "Status: offline");
      sb.append(lineFeed);
      // For 12 current and 9 unique listeners this reads "Current Listeners: 12 (9 unique)".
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
    // A stream status carries no tags, so these fields are overwritten with blanks rather than
    // keeping earlier values.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // The scroll offset restarts at 0 for the new dialog.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(Radio16432.DIALOG_TRACK_INFO);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
