package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class DialogButtonListener
  implements DialogInterface.OnClickListener
{
  final Radio42410 activity;

  DialogButtonListener(Radio42410 paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  // Any button, whatever its index, clears the showing flag.
	  DialogButtonListener.this.activity.showingTrackInfo = false;
  }
}
