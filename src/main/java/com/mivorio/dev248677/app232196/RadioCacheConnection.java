/*
 * Tracks the cache service binding for Radio16438. On connect it stores the service, sets
 * audioCacheReady and asks it to load this screen's cache file. On disconnect it clears both.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
	final Radio16438 radio;
	
	RadioCacheConnection(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((LocalBinder)service).getService();
		radio.audioCacheReady = true;
		radio.audioCacheService.requestLoad("Radio16438_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.audioCacheReady = false;
		radio.audioCacheService = null;
	}

}
