/*
 * Button handler that writes false to showingTrackInfo on its Radio42414 and ignores which button
 * was pressed.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: clears showingTrackInfo.
 */
final class Radio42414ClickListener implements DialogInterface.OnClickListener {

	final Radio42414 radio;

	Radio42414ClickListener(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
