/*
 * Receives the metadata for one item. It closes the progress dialog, clears the pending item and
 * task, fills the fields, resets the scroll, shows the track info dialog and logs an event. The
 * title and description always come from the item.
 */
package com.mivorio.dev248677.app232196;

final class Radio16437TrackInfoListener
  implements TrackInfoCallback
{

  Radio16437TrackInfoListener(Radio16437 radio16437, AudioItem audioitem)
  {
    radio = radio16437;
    item = audioitem;
  }

  public final void onTrackInfo(TrackMetadata trackmetadata)
  {
    radio.removeDialog(Radio16437.GET_TRACK_INFO_DIALOG);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year blank, and the dialog is still shown.
    if (trackmetadata != null)
    {
      radio.trackInfoArtist = trackmetadata.getArtist();
      radio.trackInfoAlbum = trackmetadata.getAlbum();
      radio.trackInfoYear = trackmetadata.getYear();
    } else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(Radio16437.TRACK_INFO_DIALOG);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }

  final Radio16437 radio;
  final AudioItem item;
}
