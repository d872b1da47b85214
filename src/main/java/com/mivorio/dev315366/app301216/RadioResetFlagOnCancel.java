/*
 * Clears Radio42412's showingTrackInfo flag when the dialog it is attached to is cancelled, with
 * no other effect.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioResetFlagOnCancel implements DialogInterface.OnCancelListener
{
    final Radio42412 radio;

    RadioResetFlagOnCancel(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
