/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio42413, which
 * registers it in onStart and unregisters it in onStop; onReceive matches both actions but takes
 * no action for either.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42413$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio42413 activity;

    public Radio42413$SetRingtoneReceiver(Radio42413 radio42413) {
        this.activity = radio42413;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action) || "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
