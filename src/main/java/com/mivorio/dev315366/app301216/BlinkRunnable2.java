/*
 * Each run flips the current-time view between shown and hidden, using Radio42406's autoPlay field
 * as the phase: true shows it, then the flag inverts; with a null view, nothing changes.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class BlinkRunnable2
    implements Runnable
{

    final Radio42406 radio;

    BlinkRunnable2(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.autoPlay)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.autoPlay = !radio.autoPlay;
        }
    }
}
