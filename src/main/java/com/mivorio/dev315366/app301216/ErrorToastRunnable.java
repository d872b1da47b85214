/*
 * Removes Radio42406's dialog 3, then shows a long toast with the unable-to-get-track-info string,
 * using the radio as the Context.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class ErrorToastRunnable
    implements Runnable
{

    final Radio42406 radio;

    ErrorToastRunnable(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
