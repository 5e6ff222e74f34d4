/*
 * Lets anything that schedules Runnables drive the service's position broadcasts, using the
 * service fixed at construction.
 */
package com.mivorio.dev248677.app232196;

/**
 * Runnable wrapper that calls AudioService.broadcastPosition when run.
 */
final class PositionBroadcastRunnable implements Runnable {
    final AudioService service;

    PositionBroadcastRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.broadcastPosition();
    }
}
