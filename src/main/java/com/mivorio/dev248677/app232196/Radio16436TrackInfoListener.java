/*
 * Receives the metadata for one item. It closes the progress dialog, ends the request, fills the
 * track info fields, updates the layout, unlocks orientation, shows the track info dialog and logs
 * an event. The title and description always come from the item, and only artist, album and year
 * come from the metadata.
 */
package com.mivorio.dev248677.app232196;

final class Radio16436TrackInfoListener
  implements TrackInfoCallback
{

  Radio16436TrackInfoListener(Radio16436 radio16436, AudioItem audioitem)
  {
    radio = radio16436;
    item = audioitem;
  }

  public final void onTrackInfo(TrackMetadata trackmetadata)
  {
    radio.removeDialog(Radio16436.DIALOG_GETTING_TRACK_INFO);
    radio.finishTrackInfoRequest();
    radio.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year blank, so the dialog still opens with the title
    // and description.
    if (trackmetadata != null)
    {
      radio.trackInfoArtist = trackmetadata.getArtist();
      radio.trackInfoAlbum = trackmetadata.getAlbum();
      radio.trackInfoYear = trackmetadata.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.updateTrackInfoLayout();
    radio.showingTrackInfo = true;
    radio.enableOrientationChange();
    radio.showDialog(Radio16436.DIALOG_TRACK_INFO);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }

  final Radio16436 radio;
  final AudioItem item;
}
