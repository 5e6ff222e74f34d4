package com.mivorio.dev248677.app232196;

/**
 * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4), which keeps its layout
 * space, and toggles sharingActive; repeated posting makes it blink.
 */
final class BlinkRunnable16436 implements Runnable {
    final Radio16436 radio;

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.sharingActive) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            boolean bl = this.radio.sharingActive ? false : true;
            this.radio.sharingActive = bl;
        }
    }

    BlinkRunnable16436(Radio16436 radio16436) {
        this.radio = radio16436;
    }
}
