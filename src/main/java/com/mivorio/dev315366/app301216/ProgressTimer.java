/*
 * Repeats a step supplied by the caller on a Handler every 500 ms. startBlinking schedules the
 * first step half a second later. Each run of tick performs the step and then reposts itself.
 * stopBlinking removes the pending post. Both calls begin by removing tick, so they can be
 * repeated in any order without stacking two cycles.
 */
package com.mivorio.dev315366.app301216;

import android.os.Handler;

/**
 * Blinks the time display while playback is paused: the given runnable flips the view's
 * visibility, and is run every half second between startBlinking and stopBlinking.
 */
public final class ProgressTimer {
    private static final int BLINK_INTERVAL_MS = 500;
    /**
     * Created on the constructing (main) thread, so the blink runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable blinkStep;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blinkStep.run();
            // Reposting from inside run keeps the cycle going indefinitely, and only
            // removeCallbacks ends it.
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    public ProgressTimer(Runnable blinkStep) {
        this.blinkStep = blinkStep;
    }

    /**
     * Called on every pause, so a running blink is restarted rather than doubled.
     */
    public void startBlinking() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, BLINK_INTERVAL_MS);
    }

    public void stopBlinking() {
        handler.removeCallbacks(tick);
    }
}
