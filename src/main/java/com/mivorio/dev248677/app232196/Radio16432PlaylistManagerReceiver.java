/*
 * Handles playlist manager broadcasts for Radio16432. A loaded or expanded playlist replaces the
 * activity's playlist with repeat OFF and the previous shuffle mode, and is then synced to the
 * audio service and bound to the list. A loaded playlist is also saved and refreshes the
 * now-playing display. PLAYLIST_NOT_LOADED asks for an expansion instead, and PLAYLIST_EXPANDED or
 * an ERROR_EXPANDING status hides the progress indicator.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio16432PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio16432 activity;
	
	public Radio16432PlaylistManagerReceiver(Radio16432 activity) {
		super();
		this.activity=activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		
		if ("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Determine if the audio service has no playlist or
			// already holds this activity's playlist.
			boolean isSyncing=activity.audioService!=null && 
				(activity.audioService.getPlaylist()==null
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode=RepeatMode.OFF;
			
			// Read before the replacement, so the mode comes from the old playlist, or from the
			// service when there is no old playlist.
			PlaylistMode shuffleMode=activity.getPlaylistMode();
			
			// Got the playlist
			Playlist playlist=intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
			if (playlist!=null) {
				activity.playlist=playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.savePlaylist();

				// When the service had no playlist or held the same one, it is given the new
				// object and refreshed again after syncServicePlaylist.
				if (isSyncing) {
					activity.audioService
						.setPlaylist(activity.playlist);
					activity.audioService.refreshState();
				}
				
				activity.updateNowPlaying();
				if (activity.audioService!=null && activity.isPlaylistActive()) {
					// A restored paused state resumes the blinking of the paused time.
					if (activity.audioService.getPlaybackState()==PlaybackState.Paused) {
						activity.startBlinking();
					}
				}
			}
		}
		else if ("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to an expansion request, which shows progress until
			// PLAYLIST_EXPANDED or an error arrives.
			activity.expandPlaylist();
			
		}
		else if ("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isSyncing=activity.audioService!=null 
				&& (activity.audioService.getPlaylist()==null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode=RepeatMode.OFF;
			
			PlaylistMode shuffleMode=activity.getPlaylistMode();
			
			// Got the playlist
			Playlist playlist=intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
			if (playlist!=null) {
				activity.playlist=playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());

				if (isSyncing) {
					activity.audioService
						.setPlaylist(activity.playlist);
					activity.audioService.refreshState();
				}
			}

			// Progress is hidden even when the broadcast carries no playlist.
			activity.hideProgress();
		}
		else if ("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev248677.app232196.Radio16432.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Check error
			String status=intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS");
			if (status!=null) {
				// valueOf throws for a status that is not the name of a PlaylistStatus constant;
				// statuses other than ERROR_EXPANDING are ignored.
				PlaylistStatus playlistStatus=PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
