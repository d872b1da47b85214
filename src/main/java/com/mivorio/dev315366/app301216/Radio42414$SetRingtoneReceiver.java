/*
 * Broadcast receiver built with the Radio42414 screen it serves, kept in a final field. onReceive
 * reads the action and compares it with the ringtone service's RINGTONE_SET and ERROR actions.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42414$SetRingtoneReceiver extends BroadcastReceiver {
    
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
        }
    }
    
    final Radio42414 activity;
    
    public Radio42414$SetRingtoneReceiver(Radio42414 radio) {
        super();
        activity = radio;
    }
}
