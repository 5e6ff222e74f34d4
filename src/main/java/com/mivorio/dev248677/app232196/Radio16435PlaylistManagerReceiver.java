/*
 * Turns playlist manager broadcasts into updates of a Radio16435 screen. A loaded or expanded
 * playlist replaces activity.playlist and takes the activity's repeat and playback modes before it
 * is applied and relisted. It is handed to the audio service only when the service had no playlist
 * or held the one being replaced. A failed load asks the activity to expand the playlist instead,
 * so expansion is the fallback for loading. Only an expansion result or an ERROR_EXPANDING status
 * hides the refresh spinner, and only a loaded playlist is saved again.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles load, expand and error replies from the playlist manager for this activity.
 */
public class Radio16435PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio16435 activity;

    public Radio16435PlaylistManagerReceiver(final Radio16435 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Each result branch sets this before activity.playlist changes. false means the service
        // plays another playlist, which is then left untouched.
        boolean attachToService = false;
        String action = intent.getAction();
        if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before activity.playlist is replaced, so the service's playlist is compared
            // with the old one.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                attachToService = true;
            }
            // A loaded playlist gets repeat OFF and the current playback mode.
            RepeatMode repeatMode = Radio16435.defaultRepeatMode();
            // This comes from the activity, so a reload keeps the playback mode already chosen on
            // screen rather than the one stored in the file.
            PlaylistMode playlistMode = activity.getPlaybackMode();
            // This is null when the extra is absent. The branch then does nothing, and the
            // activity keeps its current playlist.
            Playlist loaded = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
            if (loaded != null)
            {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The modes are set before applyPlaylist and reloadList, so both see the final
                // settings.
                Radio16435.applyPlaylist(activity, activity.playlist);
                Radio16435.reloadList(activity, activity.getListView());
                // Saved back so the file reflects these modes.
                activity.savePlaylist();
                if (attachToService)
                {
                    // audioService is non-null here, because attachToService is true only if it
                    // was non-null at the check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshState();
                }
                // This runs even when the service was not given this playlist.
                activity.updateNowPlayingUi();
                // A paused service restarts the blinking time.
                if (activity.audioService != null && activity.isServicePlayingThisPlaylist()
                        && activity.audioService.getPlaybackState() == PlaybackState.Paused)
                {
                    Radio16435.startProgressAnimation(activity);
                }
            }
        } else
        if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved playlist, so the tracks are expanded instead.
            activity.expandPlaylist();
        } else
        if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The same rule as in the load branch, checked before activity.playlist is replaced.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                attachToService = true;
            }
            RepeatMode repeatMode = Radio16435.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaybackMode();
            Playlist expanded = intent.getParcelableExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.PLAYLIST");
            if (expanded != null)
            {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio16435.applyPlaylist(activity, activity.playlist);
                Radio16435.reloadList(activity, activity.getListView());
                // Unlike a loaded playlist, an expanded one is not saved by this receiver.
                if (attachToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshState();
                }
            }
            // The spinner is hidden even when the reply carries no playlist.
            activity.hideRefreshProgress();
        } else
        if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else
        if ("com.mivorio.dev248677.app232196.Radio16435.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing STATUS extra ends handling without effect.
            String status = intent.getStringExtra("com.mivorio.dev248677.app232196.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws for an unknown status. Only ERROR_EXPANDING hides the spinner.
                switch (PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                // Other statuses, such as ERROR_LOADING or ERROR_SAVING, leave the screen
                // unchanged.
                default:
                    break;
                }
            }
        }
    }
}
