/*
 * Each run shows Radio42405's current-time view when trackInfoRequested is true and hides it
 * otherwise, then flips that flag so successive runs alternate. While the view is null it does
 * nothing.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class StreamBlinkRunnable implements Runnable {

	final Radio42405 radio;

	StreamBlinkRunnable(Radio42405 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.trackInfoRequested) {
				this.radio.currentTimeView
						.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView
						.setVisibility(View.INVISIBLE);
			}

			this.radio.trackInfoRequested = !this.radio.trackInfoRequested;
		}

	}
}
