/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnCancelListener
{
  final Radio42410 activity;

  DialogDismissListener(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
	  DialogDismissListener.this.activity.showingTrackInfo = false;
  }
}
