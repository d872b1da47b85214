/*
 * Connects a Radio42413 activity to the audio cache service. On connect it stores the service and
 * sets audioCacheBound, then asks the service to load this station's cache file. On disconnect it
 * clears both.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the audio cache service once bound and asks it to load this station's cache file.
 */
final class Radio42413CacheConnection implements ServiceConnection {

    final Radio42413 radio;

    Radio42413CacheConnection(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast only succeeds when the service hands back a LocalServiceBinder from this
        // process.
        LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
        radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.requestLoad("Radio42413_cache.dat");
    }

    /**
     * Clears the bound flag, then the service reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheBound = false;
        radio.audioCacheService = null;
    }
}
