package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the audio service, refreshes the now-playing display and reconciles the
 * activity's playlist with the service's.
 */
final class Radio16432AudioServiceConnection implements ServiceConnection {
  final Radio16432 radio;

  Radio16432AudioServiceConnection(Radio16432 audioTop) {
    this.radio = audioTop;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder service) {
    LocalBinder binder = (LocalBinder)service;
    radio.audioService = (AudioService)binder.getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // A paused, still-current playlist gets its blinking time back.
    if (radio.isPlaylistActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
      radio.startBlinking();
    }
    if (radio.playlist != null) {
      Playlist playlist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is given the activity's; the same playlist held by
      // the service replaces the activity's, so its current track and state carry over.
      if (playlist == null || playlist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshState();
      } else if (radio.playlist.isSamePlaylist(playlist)) {
        radio.playlist = playlist;
        radio.audioService.refreshState();
        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    radio.serviceBound = false;
  }
}
