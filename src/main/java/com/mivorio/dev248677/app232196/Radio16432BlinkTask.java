/*
 * Each run shows or hides the activity's current-time view according to blinkVisible, then flips
 * the flag so the next run applies the opposite state; nothing happens while the view is null.
 */
package com.mivorio.dev248677.app232196;

import android.view.View;

final class Radio16432BlinkTask implements Runnable {

  final Radio16432 radio;

  Radio16432BlinkTask(Radio16432 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public final void run() {
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
