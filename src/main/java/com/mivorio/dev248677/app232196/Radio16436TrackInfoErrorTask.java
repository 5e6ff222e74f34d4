/*
 * Fallback used when track info cannot be read. It closes the progress dialog, ends the request
 * and re-enables orientation change. It then fills the title and description from the item, blanks
 * the other fields, shows the track info dialog and logs an error event.
 */
package com.mivorio.dev248677.app232196;

final class Radio16436TrackInfoErrorTask
  implements Runnable
{

  Radio16436TrackInfoErrorTask(Radio16436 radio16436, AudioItem audioitem)
  {
    radio = radio16436;
    item = audioitem;
  }

  public final void run()
  {
    radio.removeDialog(Radio16436.DIALOG_GETTING_TRACK_INFO);
    radio.finishTrackInfoRequest();
    radio.enableOrientationChange();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // The layout is refreshed before showDialog, so the dialog opens with the new fields.
    radio.updateTrackInfoLayout();
    radio.showingTrackInfo = true;
    radio.showDialog(Radio16436.DIALOG_TRACK_INFO);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Radio16436 radio;
  final AudioItem item;
}
