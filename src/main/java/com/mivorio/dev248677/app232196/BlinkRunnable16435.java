package com.mivorio.dev248677.app232196;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE and INVISIBLE, which keeps its layout
 * space, and toggles blinkVisible; repeated posting makes it blink.
 */
final class BlinkRunnable16435 implements Runnable {
    final Radio16435 radio;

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

    BlinkRunnable16435(Radio16435 radio16435) {
        this.radio = radio16435;
    }
}
