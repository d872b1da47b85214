/*
 * Flips currentTimeView between visible and invisible on each run, using resumePending as the
 * phase. When true, the view is shown and the flag turns false. With no view, the flag is left
 * unchanged.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class Radio42409BlinkRunnable implements Runnable {
    final Radio42409 radio;

    Radio42409BlinkRunnable(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.resumePending) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.resumePending = !this.radio.resumePending;
        }
    }
}
