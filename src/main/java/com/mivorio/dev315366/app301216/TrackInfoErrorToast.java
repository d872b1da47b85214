/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable for Radio42411, and can
 * be posted to the UI thread.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{

    final Radio42411 radio;

    TrackInfoErrorToast(final Radio42411 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
