/*
 * Clears showingTrackInfo when any dialog button is clicked. The button index is ignored, so all
 * buttons behave the same.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16437DialogClickListener
  implements android.content.DialogInterface.OnClickListener
{

  Radio16437DialogClickListener(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  public final void onClick(DialogInterface dialoginterface, int i)
  {
    radio.showingTrackInfo = false;
  }

  final Radio16437 radio;
}
