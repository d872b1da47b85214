/*
 * A broadcast receiver for SetRingtoneService results, built with its Radio42406 screen; onReceive
 * compares the action against RINGTONE_SET and ERROR but changes no state for either.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42406$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio42406 radio;

    public Radio42406$SetRingtoneReceiver(Radio42406 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
        }
    }
}
