/*
 * Handles binding to the audio service. On connect it stores the service, marks it bound,
 * refreshes the now-playing view and reconciles the playlists. A service with no playlist or an
 * empty one receives the activity's playlist. If both hold the same playlist, the activity adopts
 * the service's instance and repoints its adapter. A different non-empty playlist is left in
 * place.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio16437AudioServiceConnection
  implements ServiceConnection
{

  Radio16437AudioServiceConnection(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  /**
   * Stores the bound service and refreshes the controls. The time starts blinking only when the
   * service is paused on this playlist.
   */
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused && radio.repeatingTask != null)
      radio.repeatingTask.start();
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist playlist = radio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0)
      {
        // the service has no playlist yet, so hand it ours
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshState();
        // Playback mode is set from whether the cache service is bound at this moment.
        radio.audioService.setPlaybackMode(radio.audioCacheBound);
      }
      else
      if (radio.playlist.isSamePlaylist(playlist))
      {
        // After this, the activity and the service share one playlist object, so changes made
        // through either are visible to both.
        radio.playlist = playlist;
        radio.audioService.refreshState();
        radio.audioService.setPlaybackMode(radio.audioCacheBound);
        PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        if (playlistadapter != null)
          playlistadapter.setPlaylist(playlist);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
    // Only the flag is cleared, and the audioService reference stays set.
    radio.serviceBound = false;
  }

  final Radio16437 radio;
}
