/*
 * On dialog cancel, interrupts the pending track-info task, clears the task and item references
 * and removes dialog 3; when no task is pending, it does nothing.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16433CancelTaskListener implements DialogInterface.OnCancelListener {

  final Radio16433 radio;

  Radio16433CancelTaskListener(Radio16433 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoItem = null;
      radio.trackInfoTask = null;
      radio.removeDialog(3);
    }
  }
}
