/*
 * Fallback track info display for a Radio16437. The request state is cleared before showDialog, so
 * a later lookup can start while this dialog is open.
 */
package com.mivorio.dev248677.app232196;

final class Radio16437TrackInfoErrorTask
  implements Runnable
{

  Radio16437TrackInfoErrorTask(Radio16437 radio16437, AudioItem audioitem)
  {
    radio = radio16437;
    item = audioitem;
  }

  public final void run()
  {
    // Runs when track info cannot be read. It clears the pending request, shows the track info
    // dialog with only the item's title and description, resets the scroll and logs an error
    // event.
    radio.removeDialog(Radio16437.GET_TRACK_INFO_DIALOG);
    radio.trackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(Radio16437.TRACK_INFO_DIALOG);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Radio16437 radio;
  final AudioItem item;
}
