package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

/**
 * Interrupts the track info task on cancel and clears pending state and the progress dialog; with no task,
 * does nothing.
 */
final class Radio16432CancelTaskListener implements DialogInterface.OnCancelListener {

  final Radio16432 radio;

  Radio16432CancelTaskListener(Radio16432 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(Radio16432.DIALOG_GETTING_TRACK_INFO);
    }
  }
}
