package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-URL availability and play state in line with
 * this playlist and the playback service. The result says whether any entry changed, so the list
 * is redrawn only when needed.
 */
final class CacheSyncTask16433 extends AsyncTask {
    Radio16433 radio;

    @Override
    protected final Object doInBackground(Object[] objArray) {
        boolean bl;
        // A playlist and a bound cache service are both required; otherwise nothing is touched and
        // the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean bl2 = CacheSettings.isCacheEnabled();
            boolean bl3 = CacheSettings.isDownloadEnabled();
            if (this.radio.audioService != null) {
                // Only when the service plays this same playlist can a row be its current item;
                // otherwise rows are compared against AudioItem.empty().
                boolean bl4 = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem audioItem2 = bl4 ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.radio.playlist.size();
                bl = false;
                // Cancelling stops the loop early, and the flag then covers only the rows already
                // visited.
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String string = audioItem.getUri();
                    boolean bl6 = audioItem.isSameAs(audioItem2);
                    if (this.radio.audioCacheService.contains(string)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(string);
                        // An available entry is marked unavailable unless caching is on and
                        // isCached accepts the URL.
                        if (cacheItem.isAvailable() && !(bl2 && this.radio.isCached(string))) {
                            this.radio.audioCacheService.setAvailable(string, false);
                            bl = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With downloading off, QUEUED entries fail both checks and keep their
                        // state.
                        if (bl3 && cacheState == CacheState.QUEUED) {
                            // Restart a queued download that is not running any more
                            if (audioItem.isDownloadable() && !audioItem.getMode().isLive()) {
                                this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!bl4 || !bl6)) {
                            // A PLAYING or STREAMING mark on any row other than the service's
                            // current item is reset, so at most the current row keeps it.
                            this.radio.audioCacheService.setStatus(string, CacheState.STOPPED);
                            bl = true;
                        }
                    }
                    // From here only the service's current item is handled; its state follows the
                    // service: streaming, playing or paused. Any other service state leaves the
                    // state set above.
                    if (!bl4 || !bl6) continue;
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(string, CacheState.STREAMING);
                            bl = true;
                        } else {
                            this.radio.audioCacheService.setStatus(string, CacheState.PLAYING);
                            bl = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(string, CacheState.PAUSED);
                        bl = true;
                    }
                }
            } else {
                // Without the playback service only availability is rechecked; play states are
                // left as they are.
                int n = this.radio.playlist.size();
                bl = false;
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String string = audioItem.getUri();
                    if (this.radio.audioCacheService.contains(string) && this.radio.audioCacheService.getItem(string).isAvailable()
                            && !(bl2 && this.radio.isCached(string))) {
                        this.radio.audioCacheService.setAvailable(string, false);
                        bl = true;
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService audioCacheService = this.radio.audioCacheService;
            }
            bl = false;
        }
        return new Boolean(bl);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean bl = (Boolean) object;
        // A cancelled task, or a pass that changed nothing, skips the redraw.
        if (!this.isCancelled() && bl.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
