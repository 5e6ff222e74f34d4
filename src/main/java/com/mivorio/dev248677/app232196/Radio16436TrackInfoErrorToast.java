/*
 * Reports a failed track info lookup on a Radio16436 with a toast in place of the track info
 * dialog. It does not end the request or re-enable orientation change.
 */
package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class Radio16436TrackInfoErrorToast
  implements Runnable
{

  Radio16436TrackInfoErrorToast(Radio16436 radio16436)
  {
    radio = radio16436;
  }

  /**
   * Drops the progress dialog and shows a long toast.
   */
  public final void run()
  {
    radio.removeDialog(Radio16436.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }

  final Radio16436 radio;
}
