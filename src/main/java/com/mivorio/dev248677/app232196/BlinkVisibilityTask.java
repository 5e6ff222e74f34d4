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
   * Each run flips the time view, with blinkVisible holding what this run shows. Without a time
   * view the run does nothing.
   */
  public final void run()
  {
    if (radio.timeCurrentView == null)
      return;
    if (radio.blinkVisible)
      radio.timeCurrentView.setVisibility(View.VISIBLE);
    else
      radio.timeCurrentView.setVisibility(View.INVISIBLE);
    radio.blinkVisible = !radio.blinkVisible;
  }

  final Radio16437 radio;
}
