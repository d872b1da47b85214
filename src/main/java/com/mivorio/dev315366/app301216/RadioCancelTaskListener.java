/*
 * When its dialog is cancelled, it stops Radio42406's running info task with interruption, clears
 * the task and pendingTrackInfoItem, and removes dialog 3; if there is no task, it does nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioCancelTaskListener
    implements DialogInterface.OnCancelListener
{

    final Radio42406 radio;

    RadioCancelTaskListener(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoLoadTask != null)
        {
            radio.infoLoadTask.cancel(true);
            // The task reference and pending item are cleared only after cancel(true), so a later
            // lookup starts from a clean state.
            radio.infoLoadTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
