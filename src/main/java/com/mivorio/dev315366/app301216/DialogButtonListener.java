/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whichever button it is.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DialogButtonListener
  implements DialogInterface.OnClickListener
{
  final Radio42410 activity;

  DialogButtonListener(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
	  DialogButtonListener.this.activity.showingTrackInfo = false;
  }
}
