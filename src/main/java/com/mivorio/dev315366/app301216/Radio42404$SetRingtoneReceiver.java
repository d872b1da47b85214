package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the activity is started, so SetRingtoneService results have a receiver. Both
 * outcomes arrive here and are ignored.
 */
public class Radio42404$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio42404 activity;
	
	public Radio42404$SetRingtoneReceiver(Radio42404 activity) {
		this.activity = activity;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown when the sound was set
        } else if ("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown on errors
        }
    }
}
