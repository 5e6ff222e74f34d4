/*
 * Turns a stream-status reply into the Radio16470 track-info dialog. It clears trackInfoItem and
 * fetchTask and fills the trackInfo fields from the status and the requested item. It also resets
 * the scroll offset, shows DIALOG_TRACK_INFO and logs an analytics event.
 */
package com.mivorio.dev248677.app232196;

final class Radio16470TrackInfoListener implements StreamInfoCallback {
	final Radio16470 radio;
	final AudioItem item;
	
	Radio16470TrackInfoListener(Radio16470 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamStatus status) {
		// The progress dialog is removed before the track-info dialog shows the result.
		radio.removeDialog(Radio16470.DIALOG_TRACK_INFO_PROGRESS);
		radio.trackInfoItem = null;
		// A null or empty status falls back to the item title alone and a blank status block.
		if (status != null && status != StreamStatus.empty()) {
			String endline = System.getProperty("line.separator");
			if (status.getSongTitle().length() > 0) {
				// A song title goes under the station title after a blank line, as two line
				// separators join them.
				radio.trackInfoTitle = item.getTitle() + endline + endline + status.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder sb = new StringBuilder();
			// Any non-zero status code counts as online.
			if (status.getStatus() != 0) {
				sb.append("Status: online");
			} else {
				sb.append("Status: offline");
			}
			sb.append(endline);
			sb.append("Current Listeners: ").append(status.getCurrentListeners());
			sb.append(" (").append(status.getUniqueListeners()).append(" unique)");
			sb.append(endline).append("Peak Listeners: ").append(status.getPeakListeners());
			sb.append(endline).append("Max Listeners: ").append(status.getMaxListeners());
			sb.append(endline).append("Bitrate: ").append(status.getBitrate());
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank for stream replies.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.fetchTask = null;
		radio.showDialog(Radio16470.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
