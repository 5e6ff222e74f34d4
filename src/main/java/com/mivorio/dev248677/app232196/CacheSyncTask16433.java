/*
 * Reconciles the cache entries of the radio's playlist with the cache settings and the playback
 * service, off the UI thread. doInBackground walks the playlist, marks entries unavailable unless
 * kept, restarts queued downloads, and writes the live status of the service's current item. It
 * returns whether anything was written. onPostExecute then refreshes the list adapter on the UI
 * thread.
 */
package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16433 extends AsyncTask {
    Radio16433 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set on every path before the return; it becomes true once any availability or status is
        // written.
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean keepCompleted = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isDownloadEnabled();
            if (this.radio.audioService != null) {
                boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // The service's current item is used only when both sides hold the same playlist;
                // otherwise AudioItem.empty() is compared.
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.radio.playlist.size();
                changed = false;
                // A cancel stops the loop early, and changes written so far stay in place.
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String trackId = item.getUri();
                    boolean sameItem = item.isSameAs(currentItem);
                    if (this.radio.audioCacheService.contains(trackId)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(trackId);
                        // An available entry is marked unavailable unless caching is on and
                        // isCached accepts the URL.
                        if (cacheItem.isAvailable() && !(keepCompleted && this.radio.isCached(trackId))) {
                            this.radio.audioCacheService.setAvailable(trackId, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        if (autoDownload && cacheState == CacheState.QUEUED) {
                            // Restart a queued download that is not running any more
                            if (item.isDownloadable() && !item.getMode().isLive()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !sameItem)) {
                            // A leftover PLAYING or STREAMING status is reset on rows other than
                            // the service's current item, and on every row when the service plays
                            // another playlist.
                            this.radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the service's current item on the same playlist gets a live status
                    // below, whether or not the cache holds the track.
                    if (!samePlaylist || !sameItem) continue;
                    // Each status write counts as a change even when the entry already had that
                    // status, so every run while playing or paused refreshes the adapter.
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            } else {
                // With no audio service, only availability is reconciled; statuses and downloads
                // are left alone.
                int n = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String trackId = item.getUri();
                    if (this.radio.audioCacheService.contains(trackId) && this.radio.audioCacheService.getItem(trackId).isAvailable()
                            && !(keepCompleted && this.radio.isCached(trackId))) {
                        this.radio.audioCacheService.setAvailable(trackId, false);
                        changed = true;
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged result skips the refresh, and a null adapter is
        // tolerated.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
