/*
 * Animation listener tied to a SlidingPanel; all three callbacks are empty, so attaching it
 * changes nothing about how the animation runs.
 */
package com.mivorio.dev315366.app301216;

import android.view.animation.Animation;

/**
 * Listens to the panel's animation; the panel does nothing at its start, end or repeat.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
