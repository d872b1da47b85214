package com.mivorio.dev315366.app301216;

import android.view.View;

final class SecondToggleVisibilityRunnable
  implements Runnable
{
  final Radio42411 activity;

  SecondToggleVisibilityRunnable(Radio42411 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Each run flips the time label's visibility, so repeated posts make it blink; multiContext
    // holds the phase, true meaning show next.
    if (this.activity.currentTimeView != null)
    {
    	if (this.activity.multiContext)
    	    this.activity.currentTimeView.setVisibility(View.VISIBLE);
        else
        {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
    	this.activity.multiContext = !this.activity.multiContext;
    }
  }
}
