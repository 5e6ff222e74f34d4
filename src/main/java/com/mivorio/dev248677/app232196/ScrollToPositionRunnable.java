/*
 * Scrolls the given view to the radio's saved trackInfoScrollY, with the horizontal offset fixed
 * at 0, when run.
 */
package com.mivorio.dev248677.app232196;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio16435 radio;
    final ScrollView scrollView;

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    ScrollToPositionRunnable(Radio16435 radio16435, ScrollView scrollView) {
        this.radio = radio16435;
        this.scrollView = scrollView;
    }
}
