/*
 * Binds Radio42405 to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load "Radio42405_cache.dat". On disconnect it also calls clearListLoader before
 * dropping the service.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheConnection implements ServiceConnection {

	final Radio42405 radio;

	StreamCacheConnection(Radio42405 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires a LocalServiceBinder and throws ClassCastException for any other
		// binder.
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		this.radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.requestLoad("Radio42405_cache.dat");
	}

	/**
	 * Clears the bound flag, then the service references.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceBound = false;
		Radio42405.clearListLoader(this.radio);
		this.radio.audioCacheService = null;
	}
}
