/*
 * Applies track metadata to AudioService. A result other than null or the shared empty() instance
 * replaces the current item's URI, refreshes the now-playing text and signals the change.
 * onTrackInfoHandled runs in every case.
 */
package com.mivorio.dev248677.app232196;

final class TrackInfoListener implements TrackInfoCallback {
    final AudioService service;

    TrackInfoListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onTrackInfo(TrackMetadata result) {
        if (!(result == null || result == TrackMetadata.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.uri = result.getUri();
            this.service.currentItem = builder.build();
            this.service.updateNowPlaying(this.service.getNowPlayingText());
            this.service.notifyItemChanged();
        }
        this.service.onTrackInfoHandled();
    }
}
