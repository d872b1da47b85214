/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; no other
 * activity state changes.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class UnableToGetInfoRunnable
  implements Runnable
{
  final Radio42410 activity;

  UnableToGetInfoRunnable(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
