/*
 * When the dialog it is attached to is cancelled, it clears the activity's showingTrackInfo flag
 * and changes nothing else.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnCancelListener
{
  CancelDialogListener(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }

  private final Radio42407 radio;
}
