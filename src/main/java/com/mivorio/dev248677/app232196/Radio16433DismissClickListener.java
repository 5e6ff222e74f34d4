/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whatever its
 * index.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16433DismissClickListener implements DialogInterface.OnClickListener {

  final Radio16433 radio;

  Radio16433DismissClickListener(Radio16433 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void onClick(DialogInterface dlg, int index) {
    radio.showingTrackInfo = false;
  }
}
