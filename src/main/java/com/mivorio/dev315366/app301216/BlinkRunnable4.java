/*
 * Toggles currentTimeView between visible and invisible on each run, using needRefresh as the
 * phase; running it repeatedly makes the time blink.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{

    final Radio42412 radio;

    BlinkRunnable4(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.currentTimeView != null)
        {
            if (radio.needRefresh)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // After a run that showed the view, the next run hides it.
            radio.needRefresh = !radio.needRefresh;
        }
    }
}
