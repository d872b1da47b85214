/*
 * Runnable that starts an animation on a view later; the view is held weakly, and nothing happens
 * if it has been collected, the animation is null, or the view's visibility code is 8.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        viewRef = new WeakReference<>(view);
        animation = anim;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();
        if (view != null && animation != null && view.getVisibility() != 8) {
            view.startAnimation(animation);
        }
    }
}
