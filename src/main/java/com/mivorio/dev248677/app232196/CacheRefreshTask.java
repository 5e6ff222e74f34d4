package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and the playback service in the background. The
 * result is true when any entry was touched, and that drives a list refresh.
 */
final class CacheRefreshTask extends AsyncTask
{
  Radio16436 radio;

  CacheRefreshTask()
  {
  }

  protected final Object doInBackground(Object aobj[])
  {
    boolean flag3;
    // Without a playlist or a cache service there is nothing to reconcile, so the result is false.
    if (radio.playlist != null && radio.audioCacheService != null)
    {
      boolean flag1 = CacheSettings.isCacheEnabled();
      boolean flag = CacheSettings.isDownloadEnabled();
      flag3 = false;
      if (radio.audioService != null)
      {
        // The service's current item only counts when the service plays this same playlist;
        // otherwise an empty item stands in for it.
        boolean flag4 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem audioitem;
        if (flag4)
          audioitem = radio.audioService.getCurrentItem();
        else
          audioitem = AudioItem.empty();
        int j = radio.playlist.size();
        // Cancellation is checked per entry, so it stops the scan early. Null entries are skipped.
        for (int i = 0; i < j && !isCancelled(); i++)
        {
          AudioItem audioitem1 = radio.playlist.getItem(i);
          if (audioitem1 != null)
          {
            String s1 = audioitem1.getUri();
            boolean flag5 = audioitem1.isSameAs(audioitem);
            if (radio.audioCacheService.contains(s1))
            {
              CacheItem cacheitem = radio.audioCacheService.getItem(s1);
              if (cacheitem.isAvailable())
              {
                boolean flag6;
                // A cached file is marked unavailable unless caching is on and suppressAutoPurge
                // keeps it.
                if (flag1)
                  flag6 = radio.suppressAutoPurge(s1);
                else
                  flag6 = false;
                if (!flag6)
                {
                  radio.audioCacheService.setAvailable(s1, false);
                  flag3 = true;
                }
              }
              CacheState cachestate = cacheitem.getState();
              if (flag && cachestate == CacheState.QUEUED)
              {
                // Precaching only downloads queued entries that are cacheable and not streams.
                if (audioitem1.isDownloadable() && !audioitem1.getMode().isLive())
                  radio.audioCacheService.download(audioitem1.getUri(), false, false);
              }
              else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag4 || !flag5))
              {
                // An entry still marked playing or streaming is reset unless it is the service's
                // current item in this playlist.
                radio.audioCacheService.setStatus(s1, CacheState.STOPPED);
                flag3 = true;
              }
            }
            // The current item's status follows the service. flag3 is set even when the status is
            // unchanged, so a playing or paused item always triggers a refresh.
            if (flag4 && flag5)
            {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(s1, CacheState.STREAMING);
                  flag3 = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(s1, CacheState.PLAYING);
                  flag3 = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(s1, CacheState.PAUSED);
                flag3 = true;
              }
            }
          }
        }
      }
      else
      {
        // With no playback service, only the purge step runs.
        int k = radio.playlist.size();
        for (int i = 0; i < k && !isCancelled(); i++)
        {
          AudioItem audioitem2 = radio.playlist.getItem(i);
          if (audioitem2 != null)
          {
            String s = audioitem2.getUri();
            if (radio.audioCacheService.contains(s) && radio.audioCacheService.getItem(s).isAvailable())
            {
              boolean flag7;
              if (flag1)
                flag7 = radio.suppressAutoPurge(s);
              else
                flag7 = false;
              if (!flag7)
              {
                radio.audioCacheService.setAvailable(s, false);
                flag3 = true;
              }
            }
          }
        }
      }
    }
    else
    {
      flag3 = false;
    }
    return new Boolean(flag3);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object obj)
  {
    Boolean boolean1 = (Boolean)obj;
    // A cancelled task never touches the list, and a missing adapter is tolerated.
    if (!isCancelled() && boolean1.booleanValue())
    {
      BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
      if (baseadapter != null)
        baseadapter.notifyDataSetChanged();
    }
  }
}
