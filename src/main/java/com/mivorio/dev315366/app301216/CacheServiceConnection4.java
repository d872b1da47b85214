/*
 * Keeps Radio42412's link to the cache service. On connect it stores the service, sets
 * cacheEnabled and asks the service to load the cache data file. On disconnect it clears the flag
 * and the task monitor, then drops the reference.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{

    final Radio42412 radio;

    CacheServiceConnection4(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        // The binder must be a LocalServiceBinder from this process; any other binder type throws
        // ClassCastException here.
        radio.cacheService = (AudioCacheService) ((LocalServiceBinder) binder).getService();
        radio.cacheEnabled = true;
        radio.cacheService.requestLoad("Radio42412_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        radio.cacheEnabled = false;
        Radio42412.clearTaskMonitor(radio);
        radio.cacheService = null;
    }
}
