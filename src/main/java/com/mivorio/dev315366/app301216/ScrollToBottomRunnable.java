/*
 * Posted runnable that scrolls the given ScrollView to the Radio42414 trackInfoScrollY. The field
 * is read when the runnable runs, not when it is built, so a value set after posting still
 * applies.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll to trackInfoScrollY (0 for new info, the saved offset after
 * recreation); the horizontal position is always 0.
 */
final class ScrollToBottomRunnable implements Runnable {

	final Radio42414 radio;

	final ScrollView scrollView;

	ScrollToBottomRunnable(Radio42414 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
