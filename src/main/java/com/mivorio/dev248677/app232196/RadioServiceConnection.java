/*
 * Binds Radio16438 to the audio service. On connect it stores the service, marks it bound,
 * refreshes progress and starts the track timer for a paused playlist of this screen. It then
 * syncs the playlist. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
	final Radio16438 radio;
	
	RadioServiceConnection(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((LocalBinder)service).getService();
		radio.serviceBound = true;
		radio.updateProgress();
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
				radio.startTrackTimer();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist nextList = radio.audioService.getPlaylist();
			// An empty or missing service playlist is seeded with the screen's list.
			if (nextList == null || nextList.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshState();
				radio.audioService.setPlaybackMode(radio.cacheEnabled);
			} else if (radio.playlist.isSamePlaylist(nextList)) {
				// Adopting the service's instance leaves screen, adapter and service sharing one
				// playlist object; a different playlist is left untouched.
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
