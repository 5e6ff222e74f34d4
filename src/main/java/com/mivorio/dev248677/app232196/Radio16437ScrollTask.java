/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, which is read when the task runs,
 * not when it is built.
 */
package com.mivorio.dev248677.app232196;

import android.widget.ScrollView;

final class Radio16437ScrollTask
  implements Runnable
{

  Radio16437ScrollTask(Radio16437 radio16437, ScrollView scrollview)
  {
    radio = radio16437;
    scrollView = scrollview;
  }

  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }

  final Radio16437 radio;
  final ScrollView scrollView;
}
