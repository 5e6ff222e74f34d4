/*
 * Reconciles the cache entry of each playlist track with the cache settings and the audio service
 * on a worker thread, then refreshes the list on the UI thread if any entry changed. With the
 * audio service bound, it marks entries unavailable when they should not be kept, starts queued
 * downloads, resets stale playing or streaming entries and copies the live status onto the current
 * item. Without the service, only the availability pass runs. The radio field must be assigned
 * before execute, because doInBackground reads it with no null check.
 */
package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
  /**
   * Activity whose playlist, audio service and cache service are read from the worker thread.
   */
  Radio16436 radio;

  CacheRefreshTask()
  {
  }

  protected final Object doInBackground(Object params[])
  {
    boolean changed;
    if (radio.playlist != null && radio.audioCacheService != null)
    {
      boolean keepCompleted = CacheSettings.isCacheEnabled();
      boolean autoDownload = CacheSettings.isDownloadEnabled();
      changed = false;
      if (radio.audioService != null)
      {
        // When the service holds a different playlist, every playing or streaming entry below
        // counts as stale, whatever sameItem says.
        boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem currentItem;
        if (samePlaylist)
          currentItem = radio.audioService.getCurrentItem();
        else
          currentItem = AudioItem.empty();
        int j = radio.playlist.size();
        // Cancellation stops the loop early, and onPostExecute then discards the partial result.
        for (int i = 0; i < j && !isCancelled(); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String trackId = item.getUri();
            boolean sameItem = item.isSameAs(currentItem);
            if (radio.audioCacheService.contains(trackId))
            {
              CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
              if (cacheItem.isAvailable())
              {
                boolean keep;
                // A cached file is marked unavailable unless caching is on and isCached
                // keeps it.
                if (keepCompleted)
                  keep = radio.isCached(trackId);
                else
                  keep = false;
                if (!keep)
                {
                  radio.audioCacheService.setAvailable(trackId, false);
                  changed = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              if (autoDownload && cacheState == CacheState.QUEUED)
              {
                // Live or non-downloadable items stay queued and are never downloaded here.
                if (item.isDownloadable() && !item.getMode().isLive())
                  radio.audioCacheService.download(item.getUri(), false, false);
              }
              else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !sameItem))
              {
                // Only the service's current item may show as playing or streaming, so any other
                // entry in those states is reset to STOPPED.
                radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's status follows the service. changed is set even when the status is
            // unchanged, so a playing or paused item always triggers a refresh.
            if (samePlaylist && sameItem)
            {
              // Streaming takes priority over playing, and paused is checked only when the service
              // is not playing.
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service bound, statuses are left untouched and only availability is
        // corrected.
        int k = radio.playlist.size();
        for (int i = 0; i < k && !isCancelled(); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String trackId = item.getUri();
            if (radio.audioCacheService.contains(trackId) && radio.audioCacheService.getItem(trackId).isAvailable())
            {
              boolean keep;
              if (keepCompleted)
                keep = radio.isCached(trackId);
              else
                keep = false;
              if (!keep)
              {
                radio.audioCacheService.setAvailable(trackId, false);
                changed = true;
              }
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }

  protected final void onCancelled()
  {
  }

  /**
   * Runs on the UI thread, and notifies the adapter only for a run that was not cancelled and that
   * changed something.
   */
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if (!isCancelled() && changed.booleanValue())
    {
      // Assumes the list adapter is a BaseAdapter, and skips the refresh while there is no
      // adapter.
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
