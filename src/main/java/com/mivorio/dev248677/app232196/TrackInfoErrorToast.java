package com.mivorio.dev248677.app232196;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (1 is LENGTH_LONG).
 */
final class TrackInfoErrorToast implements Runnable {
    final Radio16435 radio;

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, "Unable to get track info for that item.", 1).show();
    }

    TrackInfoErrorToast(Radio16435 radio16435) {
        this.radio = radio16435;
    }
}
