package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
  implements ServiceConnection
{
  final Radio42410 activity;

  CacheServiceConnection3(Radio42410 paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((LocalServiceBinder)paramIBinder).getService());
    // autoPlayPending is set before the load request is made.
    this.activity.autoPlayPending = true;
    // The file name carries the activity name, so each activity loads its own cache file.
    this.activity.audioCacheService.requestLoad("Radio42410_cache.dat");
    this.activity.getPlaybackMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Losing the service cancels any pending auto play.
    this.activity.autoPlayPending = false;
    this.activity.onCacheServiceLost();
    this.activity.getPlaybackMode();
  }
}
