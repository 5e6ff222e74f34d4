/*
 * Relays each cache status change first as a broadcast from AudioCacheService, then to the
 * service's listener when one is set.
 */
package com.mivorio.dev248677.app232196;

final class LoadStateForwarder implements CacheListener {
    final AudioCacheService service;

    LoadStateForwarder(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String key, CacheState state) {
        this.service.broadcastStatusChange(key, state);
        if (this.service.listener != null) {
            this.service.listener.onStatusChanged(key, state);
        }
    }
}
