package com.mivorio.dev315366.app301216;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener
{

    final Radio42411 radio;

    CancelTaskOnCancel(final Radio42411 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Does nothing without a task. cancel(true) may interrupt the running task before it and
        // the pending item are cleared.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
