/*
 * Posted runnable that scrolls the given ScrollView to the Radio42413 trackInfoScrollY. The field
 * is read when the runnable runs, not when it is built, so a value set after posting still
 * applies.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll to trackInfoScrollY (0, the top, for a new description); the
 * horizontal position is always 0.
 */
final class ScrollToTopRunnable implements Runnable {

    final Radio42413 radio;

    final ScrollView scrollView;

    ScrollToTopRunnable(Radio42413 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
