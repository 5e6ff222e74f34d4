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
    radio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
    radio.cacheBound = true;
    // Once bound, the service loads the cache state saved in this activity's own data file.
    radio.audioCacheService.requestLoad("Radio16437_cache.dat");
    Radio16437.getAppPackage();
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
    // On an unexpected disconnect the flag is cleared before the service is unbound.
    radio.cacheBound = false;
    radio.unbindAudioCacheService();
    Radio16437.getAppPackage();
  }

  final Radio16437 radio;
}
