/*
 * Turns a stream-status reply into the Radio16438 track-info dialog. It clears the pending request
 * and fills the trackInfo fields from the status and the item. It then shows DIALOG_TRACK_INFO and
 * logs an event.
 */
package com.mivorio.dev248677.app232196;

final class RadioTrackInfoListener implements StreamInfoCallback {
	final Radio16438 radio;
	final AudioItem item;
	
	RadioTrackInfoListener(Radio16438 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamStatus status) {
		// Removes the progress dialog before the track-info dialog is shown with the result.
		radio.removeDialog(Radio16438.DIALOG_TRACK_INFO_PROGRESS);
		radio.trackInfoItem = null;
		// A null or empty status yields the plain item title and a blank status block.
		if (status != null && status != StreamStatus.empty()) {
			String endline = System.getProperty("line.separator");
			if (status.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + endline + endline + status.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder sb = new StringBuilder();
			// Any non-zero status code is reported as online.
			if (status.getStatus() != 0) {
				sb.append("Status: online");
			} else {
				sb.append("Status: offline");
			}
			sb.append(endline);
			sb.append("Current Listeners: ").append(status.getCurrentListeners());
			// The listener line reads, for example, Current Listeners: 12 (9 unique).
			sb.append(" (").append(status.getUniqueListeners()).append(" unique)");
			sb.append(endline).append("Peak Listeners: ").append(status.getPeakListeners());
			sb.append(endline).append("Max Listeners: ").append(status.getMaxListeners());
			sb.append(endline).append("Bitrate: ").append(status.getBitrate());
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}	
		// Tag fields are always blank for stream replies.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.fetchTask = null;
		radio.showDialog(Radio16438.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}

}
