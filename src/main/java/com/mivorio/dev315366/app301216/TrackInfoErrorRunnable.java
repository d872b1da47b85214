/*
 * Removes the getting-track-info dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Radio42404 radio;

	TrackInfoErrorRunnable(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(Radio42404.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.radio,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
