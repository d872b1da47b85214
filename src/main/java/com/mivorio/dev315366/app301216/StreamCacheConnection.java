package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load state from this screen's own cache file.
 */
final class StreamCacheConnection implements ServiceConnection {

	final Radio42405 radio;

	StreamCacheConnection(Radio42405 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		this.radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
		this.radio.bound = true;
		this.radio.audioCacheService.requestLoad("Radio42405_cache.dat");
		Radio42405.getCurrentIndex();
	}

	/**
	 * Clears the bound flag before clearServiceState runs.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.bound = false;
		Radio42405.clearServiceState(this.radio);
		Radio42405.getCurrentIndex();
	}
}
