/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so the
 * activity stops treating it as shown.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16436DialogCancelListener
  implements DialogInterface.OnCancelListener
{

  Radio16436DialogCancelListener(Radio16436 radio16436)
  {
    radio = radio16436;
  }

  public final void onCancel(DialogInterface dialoginterface)
  {
    radio.showingTrackInfo = false;
  }

  final Radio16436 radio;
}
