package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; onReceive only
 * compares the action and changes no state.
 */
public class Radio42412$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio42412 activity;

    public Radio42412$SetRingtoneReceiver(Radio42412 radio)
    {
        this.activity = radio;
    }

    /**
    * The ringtone service reported a result.
    * 
    * @param context
    *            The Context in which the receiver is running.
    * @param i
    *            The Intent being received.
    */
    @Override
    public void onReceive(Context context, Intent i)
    {
        String action = i.getAction();
        if (!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
        }
    }

}
