/*
 * Background pass that brings each Radio16437 playlist entry's cache record in line with the audio
 * service, then redraws the list if anything changed. doInBackground reads the radio's playlist,
 * audioCache and audioService fields and two CacheSettings flags. It clears availability on
 * entries that are not kept, starts queued downloads, stops stale playing markers and stamps the
 * current item's state. The radio field must be set before execute.
 */
package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	Radio16437 radio;
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Set true on any cache change; onPostExecute skips the adapter refresh when it stays
		// false.
		boolean result = false;
		if (radio.playlist != null && radio.audioCache != null) {
			boolean keepCompleted = CacheSettings.isCacheEnabled();
			boolean autoDownload = CacheSettings.isDownloadEnabled();
			if (radio.audioService != null) {
				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service plays another playlist, matching against the empty item makes
				// sameItem false for every entry.
				AudioItem currentItem = (samePlaylist? radio.audioService.getCurrentItem(): AudioItem.empty());
				int listSize = radio.playlist.size();
				for (int i = 0; i < listSize && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String trackId = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if (radio.audioCache.contains(trackId)) {
							CacheItem cacheItem = radio.audioCache.getItem(trackId);
							if (cacheItem.isAvailable()) {
								// An available entry keeps availability only if keeping completed
								// items is on and isCached reports the track; otherwise it is
								// cleared.
								boolean keep = keepCompleted && radio.isCached(trackId);
								if (!keep) {
									radio.audioCache.setAvailable(trackId, false);
									result = true;
								}
							}
							CacheState status = cacheItem.getState();
							// Queued entries are downloaded only with auto-download on, and only
							// for downloadable, non-live items.
							if (autoDownload && status == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getMode().isLive()) {
									radio.audioCache.download(item.getUri(), false, false);
								}
							} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// A PLAYING or STREAMING marker on anything but the service's
								// current item is reset to STOPPED.
								if (!samePlaylist || !sameItem) {
									radio.audioCache.setStatus(trackId, CacheState.STOPPED);
									result = true;
								}
							}
						}
						
						// The current item is stamped STREAMING, PLAYING or PAUSED; a stopped
						// service leaves it untouched.
						if (samePlaylist && sameItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCache.setStatus(trackId, CacheState.STREAMING);
								} else {
									radio.audioCache.setStatus(trackId, CacheState.PLAYING);
								}
								result = true;
							} else if (radio.audioService.isPaused()) {
								radio.audioCache.setStatus(trackId, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// Without a bound audio service only the availability check runs.
				int listSize = radio.playlist.size();
				for (int i = 0; i < listSize && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String trackId = item.getUri();
						if (radio.audioCache.contains(trackId)) {
							CacheItem cacheItem = radio.audioCache.getItem(trackId);
							if (cacheItem.isAvailable()) {
								boolean keep = keepCompleted && radio.isCached(trackId);
								if (!keep) {
									radio.audioCache.setAvailable(trackId, false);
									result = true;
								}
							}	
						}
					}
				}
			}
		}
		return new Boolean(result);
	}
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object trigger) {
		Boolean result = (Boolean)trigger;
		// A cancelled task or a pass with no changes leaves the list unredrawn.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
