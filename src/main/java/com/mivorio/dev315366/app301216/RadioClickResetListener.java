/*
 * A click listener that clears Radio42406's showingTrackInfo flag for any button of its dialog,
 * ignoring which button was pressed.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioClickResetListener
    implements DialogInterface.OnClickListener
{

    final Radio42406 radio;

    RadioClickResetListener(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
