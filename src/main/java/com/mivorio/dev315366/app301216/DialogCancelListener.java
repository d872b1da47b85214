/*
 * When the dialog is cancelled, clears the radio's showingTrackInfo flag.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Radio42404 radio;

	DialogCancelListener(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
