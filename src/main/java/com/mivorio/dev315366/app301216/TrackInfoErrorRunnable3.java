/*
 * On a failed lookup, removes dialog 3 and shows a long toast. Unlike the success paths, it leaves
 * gettingTrackInfo and loadTask as they are.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
  implements Runnable
{
  TrackInfoErrorRunnable3(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Radio42407 radio;
}
