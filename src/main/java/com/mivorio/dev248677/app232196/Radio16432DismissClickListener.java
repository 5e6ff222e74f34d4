/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whatever its
 * index.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16432DismissClickListener implements DialogInterface.OnClickListener {

  final Radio16432 radio;

  Radio16432DismissClickListener(Radio16432 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void onClick(DialogInterface dlg, int index) {
    radio.showingTrackInfo = false;
  }
}
