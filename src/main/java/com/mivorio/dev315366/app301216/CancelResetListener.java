/*
 * A cancel listener that clears Radio42405's showingTrackInfo flag when its dialog is cancelled
 * and changes no other state.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class CancelResetListener
    implements DialogInterface.OnCancelListener
{

    final Radio42405 radio;

    CancelResetListener(Radio42405 radio42405)
    {
        radio = radio42405;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
