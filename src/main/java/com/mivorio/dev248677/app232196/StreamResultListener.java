/*
 * Applies a stream lookup result to AudioService. A non-empty stream URL replaces the current
 * item's URI when it differs and schedules playback after a network-dependent delay. Otherwise the
 * fallback source is loaded if one exists.
 */
package com.mivorio.dev248677.app232196;

final class StreamResultListener implements StreamInfoCallback {
    final AudioService service;

    StreamResultListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(StreamStatus result) {
        boolean useFallback;
        // The pending request is finished before any branch, so it is closed even when the
        // fallback path returns early.
        this.service.finishStreamInfoRequest();
        if (result == null || result == StreamStatus.empty()) {
            useFallback = true;
        } else {
            String streamUrl = result.getStreamUrl();
            useFallback = true;
            if (streamUrl != null && !"".equals(streamUrl)) {
                if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUri())) {
                    AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.uri = streamUrl;
                    this.service.currentItem = builder.build();
                    this.service.updateNowPlaying(this.service.getNowPlayingText());
                    this.service.notifyItemChanged();
                }
                useFallback = false;
            }
        }
        // Covers a null result, the shared empty() instance and a null or empty stream URL; with
        // no fallbackSource nothing more happens.
        if (useFallback) {
            if (this.service.fallbackSource != null) {
                this.service.loadUrl(this.service.fallbackSource.getUri());
            }
            return;
        }
        // Playback is scheduled even when the URL matched the current item and nothing was
        // rebuilt.
        long retryDelay = NetworkUtils.isFastNetwork(this.service) ? AudioService.PLAY_DELAY_FAST : AudioService.PLAY_DELAY_SLOW;
        this.service.schedulePlayUrl(this.service.currentItem.getPlaybackUrl(), retryDelay);
    }
}
