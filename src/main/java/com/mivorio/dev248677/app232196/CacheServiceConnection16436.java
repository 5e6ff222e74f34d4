/*
 * Connects Radio16436 to the audio cache service. On connect it stores the service, sets
 * cacheAvailable and asks the service to load this screen's cache file. On disconnect it clears
 * the flag and the radio's cache store.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16436 implements ServiceConnection {
    final Radio16436 radio;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) iBinder).getService();
        this.radio.cacheAvailable = true;
        this.radio.audioCacheService.requestLoad("Radio16436_cache.dat");
    }

    CacheServiceConnection16436(Radio16436 radio16436) {
        this.radio = radio16436;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheAvailable = false;
        Radio16436.clearCacheStore(this.radio);
    }
}
