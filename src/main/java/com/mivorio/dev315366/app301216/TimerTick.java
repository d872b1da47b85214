/*
 * Blinks Radio42413's current-time text. The view takes the state the flag had before this run:
 * true shows it, then the flag turns false, so the next run hides it.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

/**
 * Each run flips the current-time text between visible and invisible and toggles
 * trackInfoEnabled. Nothing happens while the view is null.
 */
final class TimerTick implements Runnable {

    final Radio42413 radio;

    TimerTick(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeText != null) {
            if (radio.trackInfoEnabled) {
                radio.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeText.setVisibility(View.INVISIBLE);
            }
            radio.trackInfoEnabled = !radio.trackInfoEnabled;
        }
    }
}
