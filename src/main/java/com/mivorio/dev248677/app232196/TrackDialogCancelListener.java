/*
 * Clears the showingTrackInfo flag of Radio16438 when the track-info dialog is cancelled rather
 * than confirmed.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class TrackDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio16438 radio;
	
	TrackDialogCancelListener(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
