/*
 * Any button press on the attached dialog resets showingTrackInfo to false, regardless of which
 * button.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class Radio42409ClickListener implements DialogInterface.OnClickListener {
    final Radio42409 radio;

    Radio42409ClickListener(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
