/*
 * Scrolls the given view to the activity's saved track-info offset, which is read when the task
 * runs rather than when it is built.
 */
package com.mivorio.dev248677.app232196;

import android.widget.ScrollView;

final class Radio16433ScrollRunnable implements Runnable {

  final Radio16433 radio;

  final ScrollView view;

  Radio16433ScrollRunnable(Radio16433 audioTop, ScrollView view) {
    this.radio = audioTop;
    this.view = view;
  }

	@Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
