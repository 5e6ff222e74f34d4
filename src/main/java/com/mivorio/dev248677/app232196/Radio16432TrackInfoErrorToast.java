package com.mivorio.dev248677.app232196;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user no track info could be found.
 */
final class Radio16432TrackInfoErrorToast implements Runnable {

  final Radio16432 radio;

  Radio16432TrackInfoErrorToast(Radio16432 audioTop) {
    this.radio = audioTop;
  }

	@Override
  public final void run() {
    radio.removeDialog(Radio16432.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(radio,
      "Unable to get track info for that item.",
      Toast.LENGTH_LONG).show();
  }
}
