/*
 * One run shows the view if stopped was true and hides it otherwise, so calling it on a timer
 * makes the time blink.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible and toggles stopped.
 * Nothing happens while the view is null.
 */
final class ProgressTickListener implements Runnable {

	final Radio42414 radio;

	ProgressTickListener(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.stopped) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			this.radio.stopped = !this.radio.stopped;
		}
	}
}
