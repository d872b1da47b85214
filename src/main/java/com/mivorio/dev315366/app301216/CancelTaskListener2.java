/*
 * On cancel, stops a pending loadTask with cancel(true), clears it and gettingTrackInfo, and
 * removes dialog 3. When no task is pending, it does nothing at all.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
  CancelTaskListener2(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.loadTask != null) {
      this.radio.loadTask.cancel(true);
      this.radio.loadTask = null;
      this.radio.gettingTrackInfo = null;
      this.radio.removeDialog(3);
    }
  }

  private final Radio42407 radio;
}
