/*
 * Binding callbacks for the cache service. On connect, they publish the service into the
 * activity's cacheService and audioBound fields and request a load of a fixed per-activity cache
 * file. On disconnect, both are cleared.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
  CacheServiceConnection2(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
    // The double cast throws ClassCastException unless the binder is a LocalServiceBinder whose
    // service is an AudioCacheService.
    this.radio.cacheService = ((AudioCacheService)((LocalServiceBinder)binder).getService());
    this.radio.audioBound = true;
    // The fields are set before the load request, so the activity already holds the service when
    // the load starts.
    this.radio.cacheService.requestLoad("Radio42407_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.radio.audioBound = false;
    // The bound flag drops before the reference is released.
    this.radio.cacheService = null;
  }

  private final Radio42407 radio;
}
