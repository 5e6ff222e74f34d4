package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryRadioServiceConnection implements ServiceConnection {
	final Radio16470 radio;
	
	SecondaryRadioServiceConnection(Radio16470 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a LocalBinder wrapping an AudioService.
		radio.audioService = (AudioService) ((LocalBinder)service).getService();
		radio.serviceBound = true;
		Radio16470.initMediaState();
		radio.updateProgress();
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			// Resumes the paused state when the service reconnects.
			if (radio.audioService.getState() == PlaybackState.Paused) {
				Radio16470.restorePlayback(radio);
			}
		}		
		if (radio.playlist != null && radio.audioService != null) {
			Playlist nextList = radio.audioService.getPlaylist();
			// A missing or empty service playlist is seeded with this screen's list. Otherwise the
			// service's list is adopted when update reports a change, and the adapter follows it.
			if (nextList == null || nextList.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.setListener(Radio16470.getServiceListener());
			} else if (radio.playlist.update(nextList)) {
				radio.playlist = nextList;
				radio.audioService.reload();
				radio.audioService.setListener(Radio16470.getServiceListener());
				Radio16470.getServiceListener();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(nextList);
				}
			}
			Radio16470.getServiceListener();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService is not cleared here; only the bound flag is.
		radio.serviceBound= false; 
	}

}
