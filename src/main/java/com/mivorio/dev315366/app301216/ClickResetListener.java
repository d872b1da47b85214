/*
 * A click listener that clears Radio42405's showingTrackInfo flag for any button of its dialog,
 * since the button index is ignored.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class ClickResetListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio42405 radio;

    ClickResetListener(Radio42405 radio42405)
    {
        radio = radio42405;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
