/*
 * A LinearLayout that reads an animation duration from its SlidingPanel styled attributes when it
 * is built, with 300 ms as the default. It also loads the fade animation and attaches a listener
 * holding this panel, and it starts closed.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int          animationDuration   =  300;
    private boolean      isOpen              =    false;
    private Animation    animation           = null;

    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel (Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 is the first attribute in the SlidingPanel styleable; if the attribute is
        // absent, the value stays 300.
        animationDuration        = a.getInt(0,   300);
        // The TypedArray must be recycled once reading is done.
        a.recycle();

        // Load the animation
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String	s = "SlidingPanel construct isOpen: " + isOpen;
    }
}
