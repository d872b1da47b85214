/*
 * A cancel listener that clears Radio42406's showingTrackInfo flag when its dialog is cancelled
 * and changes no other state.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioCancelResetListener
    implements DialogInterface.OnCancelListener
{

    final Radio42406 radio;

    RadioCancelResetListener(Radio42406 radio42406)
    {
        // Keeps the Radio42406 instance whose showingTrackInfo flag onCancel clears.
        radio = radio42406;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
