/*
 * UI-thread runnable that closes the waiting dialog and shows a long toast when there is no item
 * to look up.
 */
package com.mivorio.dev315366.app301216;

import android.widget.Toast;

/**
 * Posted when dialog 3 opens with no item to look up: removes it and tells the user.
 */
final class NoItemRunnable implements Runnable {

    final Radio42413 radio;

    NoItemRunnable(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast, so the waiting dialog never stays open behind the
        // message.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
