/*
 * Dialog cancel handler that writes false to showingTrackInfo on its Radio42414; the OK button
 * does the same through Radio42414ClickListener.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled, for example with the back key.
 */
final class Radio42414CancelListener implements DialogInterface.OnCancelListener {

	final Radio42414 radio;

	Radio42414CancelListener(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
