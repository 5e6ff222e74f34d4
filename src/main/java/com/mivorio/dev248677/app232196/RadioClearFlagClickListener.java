/*
 * Dialog button handler that clears the radio's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class RadioClearFlagClickListener implements DialogInterface.OnClickListener {
    final Radio16435 radio;

    RadioClearFlagClickListener(Radio16435 radio16435) {
        this.radio = radio16435;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.radio.showingTrackInfo = false;
    }
}
