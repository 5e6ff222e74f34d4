/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, reading that value at run time
 * rather than at construction.
 */
package com.mivorio.dev248677.app232196;

import android.widget.ScrollView;

final class Radio16436ScrollTask
  implements Runnable
{

  Radio16436ScrollTask(Radio16436 radio16436, ScrollView scrollview)
  {
    radio = radio16436;
    scrollView = scrollview;
  }

  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }

  final Radio16436 radio;
  final ScrollView scrollView;
}
