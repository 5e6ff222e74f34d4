/*
 * Receives the audio service's broadcasts for the activity, which registers it in onStart, and
 * mirrors them on screen: playback state drives the play/pause buttons, progress, blink and list
 * rows; position updates the seek bar and time; now-playing text and error messages replace the
 * title. Every broadcast is ignored while the service plays another playlist.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio16435AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields this receiver updates through the static helpers.
     */
    final Radio16435 activity;

    public Radio16435AudioServiceReceiver(final Radio16435 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        // Only update UI for actions that are for this playlist.
        if (activity.isServicePlayingThisPlaylist())
        {
            if ("com.mivorio.dev248677.app232196.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.STATE");
                // The STATE extra must be the name of a PlaybackState constant, since valueOf
                // throws for null or unknown names.
                switch (PlaybackState.valueOf(state))
                {
                // A new track is starting, so the title is refreshed, pause is shown, the blink
                // stops and the progress returns to 0:00.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        Radio16435.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                    }
                    Radio16435.setPlayPauseButtons(activity, true);
                    Radio16435.stopProgressAnimation(activity);
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    Radio16435.showTimeText(activity, "0:00");
                    break;
                // The title is blanked unless it already shows the "no track" text.
                case Stopped:
                    Radio16435.resetProgress(activity);
                    Radio16435.setPlayPauseButtons(activity, false);
                    Radio16435.stopProgressAnimation(activity);
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        Radio16435.showTrackTitle(activity, "");
                    }
                    break;
                case Playing:
                    activity.updateNowPlayingUi();
                    Radio16435.setPlayPauseButtons(activity, true);
                    Radio16435.stopProgressAnimation(activity);
                    break;
                // The time blinks while paused, and play is shown again.
                case Paused:
                    Radio16435.setPlayPauseButtons(activity, false);
                    Radio16435.startProgressAnimation(activity);
                    break;
                default:
                    break;
                }
                // Redraws the rows after every state change so they match the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else
            if ("com.mivorio.dev248677.app232196.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar moves only if it has been looked up, but the time text is updated
                // either way.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio16435.showTimeText(activity, Radio16435.formatPosition(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev248677.app232196.extra.SEEK_POSITION", 0);
                    Radio16435.showTimeText(activity, Radio16435.formatPosition(position));
                }
            } else
            if ("com.mivorio.dev248677.app232196.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the "no track" string. A non-empty text becomes blank
                // while the service is stopped, unless the title already shows "no track", so a
                // stopped player does not show the old title again.
                if (nowPlaying != null && nowPlaying.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                } else
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                Radio16435.showTrackTitle(activity, nowPlaying);
            } else
            if ("com.mivorio.dev248677.app232196.broadcast.TRACK_CHANGED".equals(action))
            {
            } else
            if ("com.mivorio.dev248677.app232196.broadcast.ERROR".equals(action))
            {
                // A non-null error message replaces the title text.
                String message = intent.getStringExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    Radio16435.showTrackTitle(activity, message);
                }
            }
        }
    }
}
