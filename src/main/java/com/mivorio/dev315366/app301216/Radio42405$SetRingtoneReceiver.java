/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity.
 * onReceive only compares the action against those two names and neither changes state nor calls
 * the activity.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42405$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio42405 activity;

    public Radio42405$SetRingtoneReceiver(Radio42405 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
        }
    }
}
