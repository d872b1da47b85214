/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class Radio42408ScrollRunnable implements Runnable {
    final Radio42408 radio;
    final ScrollView view;

    Radio42408ScrollRunnable(Radio42408 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
