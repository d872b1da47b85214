/*
 * Dialog listener that aborts a running track info lookup when the waiting dialog is cancelled.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * Cancelling the waiting dialog interrupts the track info lookup and clears its state. If no
 * lookup is pending, nothing happens.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

	final Radio42414 radio;

	LoadingCancelListener(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.trackInfoTask != null) {
			// cancel(true) may interrupt the worker thread, and the task then suppresses its
			// result.
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.pendingTrackItem = null;
			// Removing dialog 3 also drops its saved state, so the next lookup builds it afresh.
			this.radio.removeDialog(3);
		}
	}
}
