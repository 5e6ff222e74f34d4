/*
 * Background task that brings the activity's playlist and the cache service into agreement and
 * reports whether any cache entry changed. On the worker thread it walks every playlist item. It
 * marks cached entries unavailable unless caching is enabled and the activity reports the track as
 * cached. When an audio service is bound, it also starts downloads for queued entries and rewrites
 * playing, streaming and paused states so that only the service's current item carries one.
 * onPostExecute then refreshes the list adapter on the UI thread. Without an audio service, only
 * the availability pass runs.
 */
package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio16432CacheRefreshTask extends AsyncTask<Object, Integer, Object> {

  /**
   * The constructor does not set this field, so the caller must assign the activity before
   * execute; the task reads the playlist, both services and the adapter through it.
   */
  Radio16432 radio;

  Radio16432CacheRefreshTask() {
    super();
  }

  /**
   * Brings the cache entries of the playlist in line with the cache settings
   * and the item currently playing; returns whether anything changed.
   */
  @Override
  protected Object doInBackground(Object... params) {
    boolean changed = false;
    // With no playlist or no cache service there is nothing to compare, and false is returned.
    if (radio.playlist != null && radio.audioCacheService != null) {
      boolean keepCompleted = CacheSettings.isCacheEnabled();
      boolean autoDownload = CacheSettings.isDownloadEnabled();
      if (radio.audioService != null) {
        boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        // If the service is playing a different playlist, comparing against an empty item keeps
        // sameItem false for every entry here.
        AudioItem currentItem = samePlaylist
          ? radio.audioService.getCurrentItem()
          : AudioItem.empty();
        int size = radio.playlist.size();
        // isCancelled is checked on each iteration, so a cancel stops the walk between entries
        // rather than after the whole list.
        for (int index = 0; index < size && !isCancelled(); ++index) {
          AudioItem item = radio.playlist.getItem(index);
          if (item != null) {
            String trackId = item.getUri();
            boolean sameItem = item.isSameAs(currentItem);
            if (radio.audioCacheService.contains(trackId)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
              if (cacheItem.isAvailable()) {
                boolean deleteCheck = true;
                // An available entry stays available only when caching is enabled and the activity
                // reports the track as cached; in every other case it is marked unavailable.
                if (keepCompleted && radio.isCached(trackId)) {
                  deleteCheck = false;
                }
                if (deleteCheck) {
                  radio.audioCacheService.setAvailable(trackId, false);
                  changed = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              // A queued entry is downloaded only when auto-download is on and the item is
              // downloadable and not live.
              if (autoDownload && cacheState == CacheState.QUEUED) {
                if (item.isDownloadable() && !item.getMode().isLive()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                // A PLAYING or STREAMING mark on any entry other than the service's current item
                // is stale, so it becomes STOPPED.
                if (!samePlaylist || !sameItem) {
                  radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // The current item's state is then set from the service: STREAMING or PLAYING while
            // playing, PAUSED when paused; a stopped service leaves the state unchanged.
            if (samePlaylist && sameItem) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                  changed = true;
                } else {
                  radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                  changed = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // With no audio service, only the availability pass runs and no playback states are
        // touched.
        int size = radio.playlist.size();
        for (int index = 0; index < size && !isCancelled(); ++index) {
          AudioItem item = radio.playlist.getItem(index);
          if (item != null) {
            String trackId = item.getUri();
            if (radio.audioCacheService.contains(trackId)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
              if (cacheItem.isAvailable()) {
                boolean deleteCheck = true;
                if (keepCompleted && radio.isCached(trackId)) {
                  deleteCheck = false;
                }
                if (deleteCheck) {
                  radio.audioCacheService.setAvailable(trackId, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    // The adapter is refreshed here on the UI thread, and only when the run was not cancelled and
    // something changed.
    if (!isCancelled() && changed) {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onCancelled() {
  }

}
