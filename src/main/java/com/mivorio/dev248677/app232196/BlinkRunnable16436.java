package com.mivorio.dev248677.app232196;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE and INVISIBLE, which keeps its layout
 * space, and toggles blinkVisible; repeated posting makes it blink.
 */
final class BlinkRunnable16436 implements Runnable {
    final Radio16436 radio;

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }

    BlinkRunnable16436(Radio16436 radio16436) {
        this.radio = radio16436;
    }
}
