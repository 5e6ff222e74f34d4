/*
 * Turns audio service broadcasts into display changes on Radio16432: title, time, seek bar, play
 * and pause buttons, and the paused-time blink. Every action is ignored unless the activity's
 * playlist is the one the service holds. The activity registers it in onStart for STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR, and unregisters it in
 * onStop. A STATE_CHANGED broadcast also redraws the list, so the rows show the new state.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio16432AudioServiceReceiver extends BroadcastReceiver {
	final Radio16432 activity;
	
	public Radio16432AudioServiceReceiver(Radio16432 activity) {
		super();
		this.activity=activity;
	}
	
	/**
	 * Handle state changes in the audio media player.
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only handle events while the activity's playlist is the
		// one held by the audio service.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE");
				// The state extra must be the name of a PlaybackState constant; valueOf throws for
				// any other string and for null.
				PlaybackState playbackState=PlaybackState.valueOf(state);
				switch (playbackState) {
					// Preparing shows the new title and the pause button and resets the bar and
					// time to zero.
					case Preparing:
						if (activity.audioService!=null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar!=null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// On stop the title is blanked unless it already shows the no-track text.
						if (activity.statusText!=null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						// Pause shows the play button and starts the blinking of the paused time.
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					default:
						break;
				}
				
				// Notify the list view that the current track changed.
				BaseAdapter arrayAdapter=(BaseAdapter) activity.getListAdapter();
				if (arrayAdapter!=null)
					arrayAdapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position sets the bar when there is one; in both branches it becomes
				// the time text through TimeFormatter.
				if (activity.seekBar!=null) {
					int position=intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String text=TimeFormatter.format(position);
					activity.setCurrentTime(text);
				}
				else {
					int position=intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
					String text=TimeFormatter.format(position);
					activity.setCurrentTime(text);
				}
			}
			else if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText=intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string. While the service is stopped, any other
				// text is blanked unless the title already shows the no-track string.
				if (nowPlayingText==null || nowPlayingText.length()==0) {
					nowPlayingText=activity.getString(R.string.no_track);
				}
				else if (activity.audioService!=null 
					&& activity.audioService.getPlaybackState()==PlaybackState.Stopped
					&& activity.statusText!=null
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) 
				{
					nowPlayingText="";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action)) {
				String error=intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
				// An error message replaces the title; an intent without one leaves the title as
				// it is.
				if (error!=null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
