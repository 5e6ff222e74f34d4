/*
 * Clears the radio's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class RadioDismissFlagListener implements DialogInterface.OnCancelListener {
    final Radio16435 radio;

    RadioDismissFlagListener(Radio16435 radio16435) {
        this.radio = radio16435;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
