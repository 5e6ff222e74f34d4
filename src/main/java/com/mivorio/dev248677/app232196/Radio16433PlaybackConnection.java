/*
 * When the audio service connects, stores it, marks it bound and refreshes the activity's playback
 * state. If this screen's playlist is playing and the service is paused, it starts the progress
 * timer. It then reconciles playlists: a matching service playlist replaces the activity's copy
 * and the adapter's, while an empty or missing one is given the activity's playlist. Disconnect
 * only clears serviceBound.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio16433PlaybackConnection implements ServiceConnection {
  final Radio16433 radio;

  Radio16433PlaybackConnection(Radio16433 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder service) {
    LocalBinder binder = (LocalBinder)service;
    radio.audioService = (AudioService)binder.getService();
    radio.serviceBound = true;
    radio.updatePlaybackState();
    if (radio.audioService != null) {
      // The timer starts here only for the paused state; other states are left to
      // updatePlaybackState.
      if (radio.isPlaylistPlaying()) {
        if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
          radio.startProgressTimer();
        }
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist playlist = radio.audioService.getPlaylist();
      // A non-empty service playlist of this screen replaces the activity's copy; an empty or missing
      // one is given the activity's playlist instead.
      if (playlist != null && playlist.size() != 0) {
        // A non-empty service playlist that does not match this screen is left alone, and the
        // activity keeps its own copy.
        if (radio.playlist.isSamePlaylist(playlist)) {
          radio.playlist = playlist;
          radio.audioService.refreshState();
          // The playback mode follows whether the cache service is already bound at the moment of
          // connection.
          radio.audioService.setPlaybackMode(radio.cacheBound);
          PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }
      } else {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshState();
        radio.audioService.setPlaybackMode(radio.cacheBound);
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    radio.serviceBound = false;
  }
}
