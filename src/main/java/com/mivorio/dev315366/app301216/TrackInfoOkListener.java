/*
 * Listener for the dialog button that only resets Radio42413's showingTrackInfo;
 * TrackInfoFailureRunnable sets that flag to true before it shows dialog 2.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog's OK button is pressed.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio42413 radio;

    TrackInfoOkListener(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
