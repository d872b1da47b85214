/*
 * UI-thread runnable that closes dialog 3 and shows a long toast saying track info is unavailable.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

/**
 * Posted when there is no track to look up: closes dialog 3 and says the info is unavailable.
 */
final class NoTrackRunnable implements Runnable {

	final Radio42414 radio;

	NoTrackRunnable(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Removing the dialog, rather than dismissing it, also drops its saved state.
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
