/*
 * When a dialog is cancelled, cancels the running info load task and clears the pending item and
 * dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class LoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio42410 activity;

  LoadCancelListener(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.infoLoadTask != null)
    {
      this.activity.infoLoadTask.cancel(true);
      Radio42410.clearInfoLoadTask(this.activity);
      Radio42410.clearPendingTrackInfoItem(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
