package com.mivorio.dev248677.app232196;

final class LoadStateForwarder implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadStateForwarder(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String key, CacheState state) {
        // The broadcast goes out first, then the same change passes to the service's listener, if
        // one is set.
        this.receiver.service.broadcastStatusChange(key, state);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onStatusChanged(key, state);
        }
    }
}
