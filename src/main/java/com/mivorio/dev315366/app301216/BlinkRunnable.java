/*
 * Each run shows the radio's current-time view when trackInfoEnabled is true and hides it
 * otherwise, then flips the flag so successive runs alternate. While the view is null it does
 * nothing.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Radio42404 radio;

	BlinkRunnable(Radio42404 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.trackInfoEnabled) {
				this.radio.currentTimeView
						.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView
						.setVisibility(View.INVISIBLE);
			}

			this.radio.trackInfoEnabled = !this.radio.trackInfoEnabled;
		}

	}
}
