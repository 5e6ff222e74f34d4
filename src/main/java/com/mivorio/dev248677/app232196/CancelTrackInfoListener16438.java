package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class CancelTrackInfoListener16438 implements DialogInterface.OnCancelListener {
	final Radio16438 radio;
	
	CancelTrackInfoListener16438(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only when a fetch exists. cancel(true) may interrupt the fetch; then the track info
		// is cleared and the progress dialog removed.
		if (radio.fetchTask != null) {
			radio.fetchTask.cancel(true);
			radio.fetchTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(Radio16438.DIALOG_TRACK_INFO_PROGRESS);
		}
	}

}
