/*
 * Reports a failed track-info lookup to the user; unlike the other track-info handlers, it leaves
 * the pending task and the stored item unchanged.
 */
package com.mivorio.dev248677.app232196;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a long toast.
 */
final class TrackInfoErrorToast implements Runnable {
    final Radio16435 radio;

    @Override
    public final void run() {
        this.radio.removeDialog(Radio16435.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorToast(Radio16435 radio16435) {
        this.radio = radio16435;
    }
}
