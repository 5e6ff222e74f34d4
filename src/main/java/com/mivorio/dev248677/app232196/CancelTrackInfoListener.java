package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

/**
 * Cancelling cancels pendingTask with interruption and removes the progress dialog; with no pending task it
 * does nothing.
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Radio16435 radio;

    CancelTrackInfoListener(Radio16435 radio16435) {
        this.radio = radio16435;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.pendingTask != null) {
            this.radio.pendingTask.cancel(true);
            Radio16435.clearTrackInfoTask(this.radio);
            Radio16435.clearTrackInfoItem(this.radio);
            this.radio.removeDialog(Radio16435.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
