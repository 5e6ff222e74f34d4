/*
 * Each run shows or hides the activity's timeCurrentView according to blinkVisible, then flips the
 * flag so the next run does the opposite; nothing happens while the view is null.
 */
package com.mivorio.dev248677.app232196;

import android.view.View;

final class Radio16433BlinkTask implements Runnable {

  final Radio16433 radio;

  Radio16433BlinkTask(Radio16433 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void run() {
    if (radio.timeCurrentView != null) {
      if (radio.blinkVisible) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
