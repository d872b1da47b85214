/*
 * Stops a track info load when its dialog is cancelled.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class Radio42408TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio42408 radio;

    Radio42408TaskCancelListener(Radio42408 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader running, nothing happens. Otherwise cancel(true) may interrupt the
        // loader, and the references and dialog 3 are then cleared.
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.gettingTrackInfo = null;
            this.radio.removeDialog(3);
        }
    }
}
