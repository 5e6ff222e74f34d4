/*
 * Fallback for a failed track-info fetch. It closes the progress dialog and clears the pending
 * request. It still shows DIALOG_TRACK_INFO with only the item's title and description, other
 * fields blank, and logs an error event.
 */
package com.mivorio.dev248677.app232196;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio16438 radio;
	final AudioItem item;
	
	TrackInfoErrorRunnable(Radio16438 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(Radio16438.DIALOG_TRACK_INFO_PROGRESS);
		radio.trackInfoItem = null;
		radio.fetchTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(Radio16438.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
