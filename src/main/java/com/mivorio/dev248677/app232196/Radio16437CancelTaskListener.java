package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16437CancelTaskListener
  implements DialogInterface.OnCancelListener
{

  Radio16437CancelTaskListener(Radio16437 radio16437)
  {
    radio = radio16437;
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
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(Radio16437.GET_TRACK_INFO_DIALOG);
    }
  }

  final Radio16437 radio;
}
