package com.mivorio.dev248677.app232196;

/**
 * Runnable wrapper that calls AudioService.performScheduledTask when run.
 */
final class ServiceTaskRunnable implements Runnable {
    final AudioService service;

    ServiceTaskRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.performScheduledTask();
    }
}
