package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog (id 3) cancels the running lookup, clears it and its
 * item, and removes the dialog. With no lookup running nothing happens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio42413 radio;

    ProgressCancelListener(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
