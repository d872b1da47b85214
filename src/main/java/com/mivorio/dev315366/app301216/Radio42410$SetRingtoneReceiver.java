/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio42410, which
 * registers it in onStart and unregisters it in onStop. onReceive compares the action with both
 * names but shows nothing and changes no state.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42410$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio42410 activity;

    public Radio42410$SetRingtoneReceiver(Radio42410 activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
        }
    }
}
