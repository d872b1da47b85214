/*
 * Scrolls the given ScrollView to the vertical offset held in trackInfoScrollY. The value is read
 * when it runs, not when the runnable is created.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class ScrollRunnable2
  implements Runnable
{
  ScrollRunnable2(Radio42407 radio, ScrollView view)
  {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }

  private final Radio42407 radio;
  private final ScrollView view;
}
