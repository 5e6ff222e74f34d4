/*
 * Clears the showingTrackInfo flag of Radio16438 when a track-info dialog button is clicked,
 * whichever button it is.
 */
package com.mivorio.dev248677.app232196;

import android.content.DialogInterface;

final class TrackDialogOkListener implements DialogInterface.OnClickListener {
	final Radio16438 radio;
	
	TrackDialogOkListener(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
