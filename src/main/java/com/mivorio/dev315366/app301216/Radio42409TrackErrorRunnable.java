/*
 * Removes dialog 3, then shows a long toast saying that the track info could not be loaded.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

final class Radio42409TrackErrorRunnable implements Runnable {
    final Radio42409 radio;

    Radio42409TrackErrorRunnable(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
