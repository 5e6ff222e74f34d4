/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so the activity no longer treats
 * it as shown.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16437DialogCancelListener
  implements DialogInterface.OnCancelListener
{

  Radio16437DialogCancelListener(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  public final void onCancel(DialogInterface dialoginterface)
  {
    radio.showingTrackInfo = false;
  }

  final Radio16437 radio;
}
