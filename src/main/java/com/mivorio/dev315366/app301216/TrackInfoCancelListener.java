/*
 * When the waiting dialog is cancelled, calls cancel(true) on any pending track-info task, forgets
 * the task and its item, and removes the getting-info dialog. With no pending task it does
 * nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio42404 radio;

	TrackInfoCancelListener(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.pendingTask != null) {
			this.radio.pendingTask.cancel(true);
			this.radio.pendingTask = null;
			this.radio.pendingItem = null;
			this.radio.removeDialog(Radio42404.DIALOG_GETTING_TRACK_INFO);
		}

	}
}
