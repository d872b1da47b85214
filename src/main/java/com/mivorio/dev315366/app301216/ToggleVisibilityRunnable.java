package com.mivorio.dev315366.app301216;

import android.view.View;

final class ToggleVisibilityRunnable
  implements Runnable
{
  final Radio42410 activity;

  ToggleVisibilityRunnable(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Each run flips the time label's visibility, so repeated posts make it blink; dialogShowing
    // holds the phase, true meaning show next.
    if (this.activity.timeCurrentView != null)
    {
    	if (this.activity.dialogShowing)
    	    this.activity.timeCurrentView.setVisibility(View.VISIBLE);
        else
        {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
        }
    	this.activity.dialogShowing = !this.activity.dialogShowing;
    }
  }
}
