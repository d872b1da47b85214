/*
 * Clears Radio42411's showingTrackInfo flag when any button of the attached dialog is clicked; the
 * which argument is ignored.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener
{

    final Radio42411 radio;

    ResetFlagOnClick(final Radio42411 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        radio.showingTrackInfo = false;
    }
}
