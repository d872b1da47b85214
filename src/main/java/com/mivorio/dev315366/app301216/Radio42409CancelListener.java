/*
 * When the attached dialog is cancelled, resets showingTrackInfo to false on the activity.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class Radio42409CancelListener implements DialogInterface.OnCancelListener {
    final Radio42409 radio;

    Radio42409CancelListener(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
