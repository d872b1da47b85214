/*
 * Stores the bound cache service, marks the activity visible and asks the service to load its
 * entries from the file Radio42409_cache.dat.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42409CacheServiceConnection implements ServiceConnection {
    final Radio42409 radio;

    Radio42409CacheServiceConnection(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a LocalServiceBinder; any other type throws ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((LocalServiceBinder) service).getService();
        this.radio.isVisible = true;
        this.radio.audioCacheService.requestLoad("Radio42409_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared, so later checks of audioCacheService see null.
        this.radio.isVisible = false;
        this.radio.audioCacheService = null;
    }
}
