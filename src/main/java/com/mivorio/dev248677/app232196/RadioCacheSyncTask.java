/*
 * Background pass for Radio16438 that brings each playlist entry's record in audioCacheService in
 * line with the audio service. It clears availability on entries not to be kept, starts queued
 * downloads, stops stale playing markers and stamps the current item's state. When the pass
 * changed something and was not cancelled, onPostExecute redraws the list. The radio field must be
 * set before execute.
 */
package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
	Radio16438 radio;
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Tracks whether any record changed; onPostExecute redraws only when it is true.
		boolean result = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean keepCompleted = CacheSettings.isCacheEnabled();
			boolean autoDownload = CacheSettings.isDownloadEnabled();
			if (radio.audioService != null) {
				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// If the service plays another playlist, the empty item stands in so no entry
				// counts as current.
				AudioItem currentItem = (samePlaylist? radio.audioService.getCurrentItem(): AudioItem.empty());
				int listSize = radio.playlist.size();
				for (int i = 0; i < listSize && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String trackId = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if (radio.audioCacheService.contains(trackId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
							if (cacheItem.isAvailable()) {
								// Keeping needs both the keep-completed setting and isDownloaded
								// for the track; any other available entry is marked unavailable.
								boolean keep = keepCompleted && radio.isDownloaded(trackId);
								if (!keep) {
									radio.audioCacheService.setAvailable(trackId, false);
									result = true;
								}
							}
							CacheState status = cacheItem.getState();
							// Auto-download starts only queued, downloadable entries that are not
							// live.
							if (autoDownload && status == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getMode().isLive()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// A PLAYING or STREAMING marker left on a non-current entry
								// becomes STOPPED.
								if (!samePlaylist || !sameItem) {
									radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
									result = true;
								}
							}
						}
						
						// The current entry gets STREAMING or PLAYING while playing, or PAUSED
						// while paused; otherwise it is left alone.
						if (samePlaylist && sameItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
								} else {
									radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
								}
								result = true;
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale availability is cleared.
				int listSize = radio.playlist.size();
				for (int i = 0; i < listSize && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String trackId = item.getUri();
						if (radio.audioCacheService.contains(trackId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
							if (cacheItem.isAvailable()) {
								boolean keep = keepCompleted && radio.isDownloaded(trackId);
								if (!keep) {
									radio.audioCacheService.setAvailable(trackId, false);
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
		// Redraws only for an uncancelled pass that reported a change.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
