/*
 * Receives the stream status for one item. It closes the progress dialog, builds the title and a
 * multi-line statistics text, blanks artist, album and year, and resets the scroll. It then clears
 * the pending task and item, shows the track info dialog and logs an event.
 */
package com.mivorio.dev248677.app232196;

final class Radio16437StreamInfoListener
  implements StreamInfoCallback
{

  Radio16437StreamInfoListener(Radio16437 radio16437, AudioItem audioitem)
  {
    radio = radio16437;
    item = audioitem;
  }

  public final void onStreamInfo(StreamStatus streamstatus)
  {
    radio.removeDialog(Radio16437.GET_TRACK_INFO_DIALOG);
    radio.trackInfoItem = null;
    // This is a reference comparison, so only the instance returned by StreamStatus.empty() counts
    // as having no info.
    if (streamstatus != null && streamstatus != StreamStatus.empty())
    {
      String s = System.getProperty("line.separator");
      // The song title goes after a blank line. For example, "Station" and "Song" become Station,
      // an empty line, then Song.
      if (streamstatus.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + s + s + streamstatus.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      StringBuilder stringbuilder = new StringBuilder();
      // Any non-zero status reads as online.
      if (streamstatus.getStatus() != 0)
        stringbuilder.append("Status: online");
      else
        stringbuilder.append("Status: offline");
      // Each statistic goes on its own line, for example "Current Listeners: 12 (9 unique)".
      stringbuilder.append(s).append("Current Listeners: ").append(streamstatus.getCurrentListeners())
        .append(" (").append(streamstatus.getUniqueListeners()).append(" unique)")
        .append(s).append("Peak Listeners: ").append(streamstatus.getPeakListeners())
        .append(s).append("Max Listeners: ").append(streamstatus.getMaxListeners())
        .append(s).append("Bitrate: ").append(streamstatus.getBitrate());
      radio.trackInfoShoutcast = stringbuilder.toString();
    }
    else
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // A scroll of 0 makes the scroll task show the top of the new info.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(Radio16437.TRACK_INFO_DIALOG);
    Analytics.logEvent("Radio", "Show Track Info", "7.html");
  }

  final Radio16437 radio;
  final AudioItem item;
}
