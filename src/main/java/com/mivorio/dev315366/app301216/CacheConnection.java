/*
 * Binds Radio42404 to the audio cache service. On connect it takes the service from the local
 * binder, marks it bound and asks it to load "Radio42404_cache.dat".
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

	final Radio42404 radio;

	CacheConnection(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires a LocalServiceBinder and throws ClassCastException for any other
		// binder.
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		this.radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.requestLoad("Radio42404_cache.dat");
	}

	/**
	 * Clears the bound flag, then the service reference.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceBound = false;
		this.radio.audioCacheService = null;
	}
}
