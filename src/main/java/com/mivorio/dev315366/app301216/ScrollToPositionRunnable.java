/*
 * Scrolls the given view back to the saved vertical offset trackInfoScrollY with x at 0, reading
 * the offset when it runs, not when built.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Radio42410 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Radio42410 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
