/*
 * Clears showingTrackInfo when any dialog button is clicked. The button index is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class Radio16436DialogClickListener
  implements DialogInterface.OnClickListener
{

  Radio16436DialogClickListener(Radio16436 radio16436)
  {
    radio = radio16436;
  }

  public final void onClick(DialogInterface dialoginterface, int i)
  {
    radio.showingTrackInfo = false;
  }

  final Radio16436 radio;
}
