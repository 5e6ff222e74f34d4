/*
 * Links Radio16436 to the playback service and reconciles their playlists. On connect it stores
 * the service, marks it bound and refreshes the now-playing display. It then either adopts the
 * service's playlist when that playlist matches, or hands this screen's playlist to a service that
 * has none. Both paths end with refreshState and setPlaybackMode from usesAudioCache. A disconnect
 * only clears serviceBound.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection16436 implements ServiceConnection {
    final Radio16436 radio;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((LocalBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlayingDisplay();
        // startProgressAnimation runs only when the service is paused on this screen's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio16436.startProgressAnimation(this.radio);
        }
        // A non-empty service playlist that does not match this one is left in place, and this
        // screen's playlist is not pushed.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // Adopt the service's playlist when it matches the one shown here
                if (this.radio.playlist.isSamePlaylist(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshState();
                    this.radio.audioService.setPlaybackMode(Radio16436.usesAudioCache());
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by this screen's playlist.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshState();
                this.radio.audioService.setPlaybackMode(Radio16436.usesAudioCache());
            }
        }
    }

    PlaybackServiceConnection16436(Radio16436 radio16436) {
        this.radio = radio16436;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
