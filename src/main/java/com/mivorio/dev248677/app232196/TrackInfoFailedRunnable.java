package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Radio16438 radio;
	
	TrackInfoFailedRunnable(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Dismisses the progress dialog and tells the user with a long toast.
		radio.removeDialog(Radio16438.DIALOG_TRACK_INFO_PROGRESS);
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

}
