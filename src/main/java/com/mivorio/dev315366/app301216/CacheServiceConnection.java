/*
 * Links Radio42406 to the audio cache service. On connect it takes the service from the local
 * binder, sets isActive and asks the service to load its cache data file. On disconnect it clears
 * both.
 */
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
        // The cast expects the binder to be a LocalServiceBinder that wraps an AudioCacheService.
        radio.audioCacheService = (AudioCacheService)((LocalServiceBinder)ibinder).getService();
        radio.isActive = true;
        radio.audioCacheService.requestLoad("Radio42406_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The flag is cleared, then the service reference.
        radio.isActive = false;
        radio.audioCacheService = null;
    }
}
