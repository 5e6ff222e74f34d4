/*
 * Handles a metadata lookup result for Radio16438. It removes the progress dialog, clears the
 * pending request and fills the title, description and tag fields. It then shows DIALOG_TRACK_INFO
 * and logs an event.
 */
package com.mivorio.dev248677.app232196;

final class RadioMetadataListener implements TrackInfoCallback {
	final Radio16438 radio;
	final AudioItem item;
	
	RadioMetadataListener(Radio16438 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		radio.removeDialog(Radio16438.DIALOG_TRACK_INFO_PROGRESS);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings, not null.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The stream-status block is always blank for metadata results.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.fetchTask = null;
		radio.showDialog(Radio16438.DIALOG_TRACK_INFO);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}
