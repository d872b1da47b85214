/*
 * Binding callbacks for the cache service. On connect, they store the service in
 * audioCacheService, set cacheServiceBound and request a load of a fixed cache file named after
 * the activity. On disconnect, both fields are cleared.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection
{
  CacheServiceConnectionV2(Radio42408 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
    // The casts throw ClassCastException for any binder that is not a LocalServiceBinder holding
    // an AudioCacheService.
    this.radio.audioCacheService = ((AudioCacheService)((LocalServiceBinder)binder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.requestLoad("Radio42408_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.radio.cacheServiceBound = false;
    this.radio.audioCacheService = null;
  }

  private final Radio42408 radio;
}
