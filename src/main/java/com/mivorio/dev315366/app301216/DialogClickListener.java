/*
 * Any button click on the dialog clears the radio's showingTrackInfo flag, whichever button it
 * was.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Radio42404 radio;

	DialogClickListener(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
