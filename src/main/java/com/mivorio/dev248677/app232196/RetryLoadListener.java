/*
 * Handles a retry request for AudioService. It chooses a delay from network speed and updates the
 * current item's URI when the stream or primary URL differs. It releases the player and schedules
 * another load while the retry count is under the network's limit. It always ends with
 * onRetryHandled.
 */
package com.mivorio.dev248677.app232196;

final class RetryLoadListener implements RetryCallback {
    final AudioService service;

    RetryLoadListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onRetry(String streamUrl, String primaryContentUrl) {
        long retryDelay = 10000L;
        long defaultRetryDelay;
        boolean fastNetwork = NetworkUtils.isFastNetwork(this.service);
        if (fastNetwork) {
            defaultRetryDelay = AudioService.RETRY_DELAY_FAST;
        } else {
            defaultRetryDelay = AudioService.RETRY_DELAY_SLOW;
        }
        // The delay never drops below 10 s: a speed constant of 5000 leaves retryDelay at 10000,
        // while 15000 replaces it.
        if (defaultRetryDelay >= 10000L) {
            retryDelay = defaultRetryDelay;
        }
        // Null, empty and "unspecified" (in any case) count as no stream URL; a real stream URL is
        // applied only if it differs from the current URI, and this path never raises retryCount.
        if (!(streamUrl == null || "".equals(streamUrl) || "unspecified".equalsIgnoreCase(streamUrl))) {
            if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUri())) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = streamUrl;
                this.service.currentItem = builder.build();
                this.service.updateNowPlaying(this.service.getNowPlayingText());
                this.service.notifyItemChanged();
            }
            this.service.onStreamUrlResolved();
        } else {
            // The primary content URL is applied only if it is real and differs from the current
            // URI; a null currentItem does not block the update.
            if (!(primaryContentUrl == null || "".equals(primaryContentUrl) || "unspecified".equalsIgnoreCase(primaryContentUrl) || (this.service.currentItem != null && primaryContentUrl.equals(this.service.currentItem.getUri())))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = primaryContentUrl;
                this.service.currentItem = builder.build();
                this.service.updateNowPlaying(this.service.getNowPlayingText());
                this.service.notifyItemChanged();
            }
            // Only this failure path counts toward the retry limit.
            this.service.retryCount++;
            if (fastNetwork) {
                retryDelay = AudioService.FAILED_RETRY_DELAY_FAST;
            } else {
                retryDelay = AudioService.FAILED_RETRY_DELAY_SLOW;
            }
            // Failure delays are capped at one minute, so 90000 becomes 60000.
            if (retryDelay > 60000L) {
                retryDelay = 60000L;
            }
        }
        // The player is released whether or not another load is scheduled.
        this.service.releasePlayer();
        int maxRetries = fastNetwork ? AudioService.MAX_RETRIES_FAST : AudioService.MAX_RETRIES_SLOW;
        // With a limit of 3, loads are scheduled at counts 0, 1 and 2; once the count reaches 3 no
        // further load is queued.
        if (this.service.retryCount < maxRetries) {
            this.service.scheduleLoadUrl(this.service.currentItem.getPlaybackUrl(), retryDelay);
        }
        this.service.onRetryHandled();
    }
}
