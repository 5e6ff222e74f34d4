/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16433DismissListener implements DialogInterface.OnCancelListener {

  final Radio16433 radio;

  Radio16433DismissListener(Radio16433 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }

}
