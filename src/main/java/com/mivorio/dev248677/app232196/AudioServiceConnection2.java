package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{

  AudioServiceConnection2(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  /**
   * Stores the bound service and refreshes the controls. Playback resumes only when the service is
   * paused and shouldResume() agrees.
   */
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
    radio.serviceBound = true;
    Radio16437.getLogTag();
    radio.updatePlayerControls();
    if (radio.audioService != null && radio.shouldResume() && radio.audioService.getState() == PlaybackState.Paused)
      radio.playResume();
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist playlist = radio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0)
      {
        // the service has no playlist yet, so hand it ours
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
        radio.audioService.setAppPackage(Radio16437.getAppPackage());
      }
      else
      if (radio.playlist.matches(playlist))
      {
        // When both hold the same playlist, the activity and its adapter adopt the service's
        // instance, so they share one object. A different non-empty service playlist is left
        // untouched.
        radio.playlist = playlist;
        radio.audioService.notifyPlaylistChanged();
        radio.audioService.setAppPackage(Radio16437.getAppPackage());
        Radio16437.getAppPackage();
        PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        if (playlistadapter != null)
          playlistadapter.setPlaylist(playlist);
      }
      Radio16437.getAppPackage();
    }
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
    radio.serviceBound = false;
  }

  final Radio16437 radio;
}
