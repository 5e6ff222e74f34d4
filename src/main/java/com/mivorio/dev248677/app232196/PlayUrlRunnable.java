/*
 * Runnable that calls AudioService.playUrl with a captured URL, letting playback be posted to a
 * Handler.
 */
package com.mivorio.dev248677.app232196;

final class PlayUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    PlayUrlRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.playUrl(this.url);
    }
}
