/*
 * Reports a failed track info lookup on a Radio16437 with a toast in place of the track info
 * dialog. It leaves trackInfoTask and trackInfoItem as they were.
 */
package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class Radio16437TrackInfoErrorToast
  implements Runnable
{

  Radio16437TrackInfoErrorToast(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  /**
   * Drops the progress dialog and shows a long toast.
   */
  public final void run()
  {
    radio.removeDialog(Radio16437.GET_TRACK_INFO_DIALOG);
    Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }

  final Radio16437 radio;
}
