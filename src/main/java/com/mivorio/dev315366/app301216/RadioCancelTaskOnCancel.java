package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class RadioCancelTaskOnCancel implements DialogInterface.OnCancelListener
{
    final Radio42412 radio;

    RadioCancelTaskOnCancel(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Does nothing without infoTask. cancel(true) may interrupt the running task before it and
        // the pending track are cleared.
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio42412.clearInfoTask(radio);
            Radio42412.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }
}
