/*
 * Toggles the current-time view once per run, showing it when playRequested is true and hiding it
 * otherwise. It then flips that flag so the next run shows the opposite state.
 */
package com.mivorio.dev315366.app301216;

import android.view.View;

final class BlinkRunnableV2 implements Runnable
{
  BlinkRunnableV2(Radio42408 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // While the view is null the flag is not flipped.
    if (this.radio.currentTimeView != null) {
      if (this.radio.playRequested) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.radio.playRequested = !this.radio.playRequested;
    }
  }

  private final Radio42408 radio;
}
