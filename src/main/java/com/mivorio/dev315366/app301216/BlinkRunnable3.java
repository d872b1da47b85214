/*
 * Toggles the current-time view once per run, showing it when dialogEnabled is true and hiding it
 * otherwise. It then flips the flag so the next run does the opposite.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class BlinkRunnable3 implements Runnable
{
  BlinkRunnable3(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // While the view is null, nothing happens and the flag keeps its value.
    if (this.radio.currentTimeView != null) {
      if (radio.dialogEnabled) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.dialogEnabled = !radio.dialogEnabled;
    }
  }

  private final Radio42407 radio;
}
