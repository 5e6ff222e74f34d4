package com.mivorio.dev248677.app232196;

import android.view.View;

final class BlinkVisibilityTask
  implements Runnable
{

  BlinkVisibilityTask(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  /**
   * Each run flips the time view, with blinkVisible holding what this run shows (0 is
   * View.VISIBLE). Without a time view the run does nothing.
   */
  public final void run()
  {
    if (radio.timeCurrentView == null)
      return;
    if (radio.initialSyncEnabled)
      radio.timeCurrentView.setVisibility(0);
    else
      radio.timeCurrentView.setVisibility(View.INVISIBLE);
    boolean flag = !radio.initialSyncEnabled;
    radio.initialSyncEnabled = flag;
  }

  final Radio16437 radio;
}
