package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class Radio16436TrackInfoErrorToast
  implements Runnable
{

  Radio16436TrackInfoErrorToast(Radio16436 radio16436)
  {
    radio = radio16436;
  }

  /**
   * Drops dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG).
   */
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, "Unable to get track info for that item.", 1).show();
  }

  final Radio16436 radio;
}
