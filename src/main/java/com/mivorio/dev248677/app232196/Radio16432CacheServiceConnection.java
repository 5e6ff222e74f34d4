/*
 * Binds the activity to the cache service. On connect, it stores the service, sets cacheBound and
 * asks the service to load this screen's cache file. On disconnect, it clears cacheBound and the
 * activity's cacheStore.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio16432CacheServiceConnection implements ServiceConnection {
  final Radio16432 radio;

  Radio16432CacheServiceConnection(Radio16432 audioTop) {
    this.radio = audioTop;
  }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheBound = true;
		radio.audioCacheService.requestLoad("Radio16432_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
    radio.cacheBound = false;
    radio.cacheStore = null;
	}
}
