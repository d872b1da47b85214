package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{

    final Radio42406 radio;

    CacheServiceConnection(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast requires the binder to be a LocalServiceBinder.
        radio.audioCacheService = (AudioCacheService)((LocalServiceBinder)ibinder).getService();
        radio.isActive = true;
        // Stored cache state is loaded from this file name each time the service connects.
        radio.audioCacheService.requestLoad("Radio42406_cache.dat");
        Radio42406 _tmp = radio;
        Radio42406.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Cleared before access$7100 is called.
        radio.isActive = false;
        Radio42406.access$7100(radio);
        Radio42406 _tmp = radio;
        Radio42406.access$4400();
    }
}
