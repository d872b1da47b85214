/*
 * Clears Radio42411's showingTrackInfo flag when the dialog it is attached to is cancelled, and
 * does nothing else.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener
{

    final Radio42411 radio;

    ResetFlagOnCancel(final Radio42411 radio)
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
