/*
 * Scrolls the given view to the radio's saved trackInfoScrollY, with the horizontal offset fixed
 * at 0.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Radio42404 radio;

	final ScrollView scrollView;

	ScrollRunnable(Radio42404 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
