/*
 * Connects the audio cache service to a Radio16437. On connect it stores the service, sets the
 * bound flag and asks the service to load "Radio16437_cache.dat". On disconnect it clears the flag
 * and audioCacheStore.
 */
package com.mivorio.dev248677.app232196;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{

  CacheServiceConnection(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioCache = (AudioCacheService)((LocalBinder)ibinder).getService();
    radio.audioCacheBound = true;
    radio.audioCache.requestLoad("Radio16437_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
    radio.audioCacheBound = false;
    radio.audioCacheStore = null;
  }

  final Radio16437 radio;
}
