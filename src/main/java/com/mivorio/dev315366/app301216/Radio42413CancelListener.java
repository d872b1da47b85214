/*
 * Dialog cancel handler that writes false to showingTrackInfo on the Radio42413 instance it was
 * built with, and does nothing else.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled, for example with the back key.
 */
final class Radio42413CancelListener implements DialogInterface.OnCancelListener {

    final Radio42413 radio;

    Radio42413CancelListener(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
