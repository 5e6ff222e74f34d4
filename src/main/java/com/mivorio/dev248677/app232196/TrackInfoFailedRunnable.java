package com.mivorio.dev248677.app232196;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Radio16438 radio;
	
	TrackInfoFailedRunnable(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Dismisses dialog 3 and tells the user with a long toast.
		radio.removeDialog(3);
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

}
