/*
 * Runnable that calls AudioService.loadUrl with a captured URL, letting a load be posted to a
 * Handler.
 */
package com.mivorio.dev248677.app232196;

final class LoadUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    LoadUrlRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.loadUrl(this.url);
    }
}
