/*
 * Binding callbacks that store the cache service on AudioService. On connect, the binder is cast
 * to LocalBinder, its service is stored on AudioService and cacheServiceBound is set. On
 * disconnect, the flag is cleared and the reference is nulled, so AudioService's own fields show
 * the binding state.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceCacheConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts throw ClassCastException if the binder is not a LocalBinder or its service is
        // not an AudioCacheService.
        this.service.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
