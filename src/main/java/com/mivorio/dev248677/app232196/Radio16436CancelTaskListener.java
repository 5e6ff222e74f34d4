package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16436CancelTaskListener
  implements DialogInterface.OnCancelListener
{

  Radio16436CancelTaskListener(Radio16436 radio16436)
  {
    radio = radio16436;
  }

  /**
   * Does nothing if no request exists. Otherwise cancel(true) may interrupt the worker thread
   * before the state and the progress dialog are cleaned up.
   */
  public final void onCancel(DialogInterface dialoginterface)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.enableOrientationChange();
      radio.finishTrackInfoRequest();
      radio.removeDialog(Radio16436.DIALOG_GETTING_TRACK_INFO);
    }
  }

  final Radio16436 radio;
}
