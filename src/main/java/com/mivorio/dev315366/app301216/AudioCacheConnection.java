/*
 * When the cache service binds, stores the service and its bound flag on the Radio42414 screen and
 * asks the service to load that screen's file. On disconnect it clears both and drops the screen's
 * pending task.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load state from this screen's own cache file.
 */
final class AudioCacheConnection implements ServiceConnection {

	final Radio42414 radio;

	AudioCacheConnection(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		// The cast expects the service to return a LocalServiceBinder; any other binder fails
		// here.
		this.radio.cacheService = (AudioCacheService) serviceBinder.getService();
		this.radio.cacheServiceConnected = true;
		// The flag and the reference are set before the load request, so the screen already sees a
		// bound service when the load starts.
		this.radio.cacheService.requestLoad("Radio42414_cache.dat");
	}

	/**
	 * Clears the bound flag, then the service reference.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceConnected = false;
		this.radio.cacheService = null;
		this.radio.pendingTask = null;
	}
}
