/*
 * Clears Radio42412's showingTrackInfo flag when a button of the attached dialog is clicked; which
 * button does not matter.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioResetFlagOnClick implements DialogInterface.OnClickListener
{
    final Radio42412 radio;

    RadioResetFlagOnClick(final Radio42412 radio)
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
