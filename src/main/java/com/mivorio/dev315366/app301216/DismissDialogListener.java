/*
 * On any button click of its dialog, whatever the value of which, it clears the activity's
 * showingTrackInfo flag and touches nothing else.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  DismissDialogListener(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }

  private final Radio42407 radio;
}
