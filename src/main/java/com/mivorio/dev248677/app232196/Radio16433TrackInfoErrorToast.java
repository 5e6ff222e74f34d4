/*
 * Removes dialog 3 and shows a long toast, with the activity as context, saying no track info
 * could be loaded.
 */
package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class Radio16433TrackInfoErrorToast implements Runnable {

  final Radio16433 radio;

  Radio16433TrackInfoErrorToast(Radio16433 audioTop) {
    this.radio = audioTop;
  }

	@Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio,
      "Unable to get track info for that item.",
      Toast.LENGTH_LONG).show();
  }
}
