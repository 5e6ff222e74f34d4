/*
 * Binds Radio16470 to the audio service. On connect it stores the service, marks it bound,
 * refreshes the progress display, then syncs the playlist between screen and service. On
 * disconnect only serviceBound is cleared; the audioService reference stays set.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio16470ServiceConnection implements ServiceConnection {
	final Radio16470 radio;
	
	Radio16470ServiceConnection(Radio16470 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((LocalBinder)service).getService();
		radio.serviceBound = true;
		radio.updateProgress();
		// The track timer is started here only when this screen's playlist is paused in the
		// service.
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
				radio.startTrackTimer();
			}
		}		
		// When the service holds a different non-empty playlist, neither branch runs and both
		// lists stay as they are.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist nextList = radio.audioService.getPlaylist();
			// A missing or empty service playlist is seeded with this screen's list. Otherwise the
			// service's list is adopted when it is the same playlist, and the adapter follows it.
			if (nextList == null || nextList.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshState();
				// Both branches push the screen's cacheEnabled flag as the playback mode after
				// refreshState.
				radio.audioService.setPlaybackMode(radio.cacheEnabled);
			} else if (radio.playlist.isSamePlaylist(nextList)) {
				radio.playlist = nextList;
				radio.audioService.refreshState();
				radio.audioService.setPlaybackMode(radio.cacheEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(nextList);
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound= false; 
	}

}
