/*
 * When its dialog is cancelled, it stops a running Radio42405 info task with interruption, clears
 * the task and the pending track item, and removes dialog 3; if there is no task, it does nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class CancelTaskListener
    implements DialogInterface.OnCancelListener
{

    final Radio42405 radio;

    CancelTaskListener(Radio42405 radio42405)
    {
        radio = radio42405;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio42405.clearInfoTask(radio);
            Radio42405.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
