package com.mivorio.dev248677.app232196;

/**
 * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4), which keeps its layout
 * space, and toggles pendingRefresh; repeated posting makes it blink.
 */
final class BlinkRunnable16435 implements Runnable {
    final Radio16435 radio;

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.pendingRefresh) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            boolean bl = this.radio.pendingRefresh ? false : true;
            this.radio.pendingRefresh = bl;
        }
    }

    BlinkRunnable16435(Radio16435 radio16435) {
        this.radio = radio16435;
    }
}
