/*
 * Reacts to a stream status check. A null result or the shared empty() instance (compared by
 * identity), an offline stream, or a cancelled service each show an error. Only a live,
 * uncancelled stream starts position updates and the updater and reports the stream as available.
 */
package com.mivorio.dev248677.app232196;

final class StreamErrorListener implements StreamInfoCallback {
    final AudioService service;

    StreamErrorListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(StreamStatus result) {
        if (result == null || result == StreamStatus.empty()) {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        } else if (!result.isOnline()) {
            this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if (this.service.cancelled) {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        } else {
            // The first position update runs after 100 ms, separately from the repeating updater
            // started next.
            this.service.handler.postDelayed(this.service.positionUpdateTask, 100L);
            this.service.updater.start();
            this.service.onStreamAvailable();
        }
    }
}
