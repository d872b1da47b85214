/*
 * Stores the bound cache service on a Radio42411 activity, marks autoplay as pending and asks the
 * service to load its cache file; on disconnect it clears both.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection
  implements ServiceConnection
{
  final Radio42411 activity;

  SecondCacheServiceConnection(Radio42411 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
	  this.activity.audioCacheService = ((AudioCacheService)((LocalServiceBinder)binder).getService());
	  // autoPlayPending is set before requestLoad, so it is already true when the load starts.
	  this.activity.autoPlayPending = true;
	  this.activity.audioCacheService.requestLoad("Radio42411_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
	  this.activity.autoPlayPending = false;
	  this.activity.audioCacheService = null;
  }
}
