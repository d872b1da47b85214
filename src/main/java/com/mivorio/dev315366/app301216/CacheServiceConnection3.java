package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
  implements ServiceConnection
{
  final Radio42410 activity;

  CacheServiceConnection3(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((LocalServiceBinder)binder).getService());
    // cacheServiceBound is set before the load request is made.
    this.activity.cacheServiceBound = true;
    // The file name carries the activity name, so each activity loads its own cache file.
    this.activity.audioCacheService.requestLoad("Radio42410_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // Losing the service clears the bound flag and the references to it.
    this.activity.cacheServiceBound = false;
    Radio42410.clearPendingRequest(this.activity);
    this.activity.audioCacheService = null;
  }
}
