/*
 * Listens to SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity that creates
 * it in onStart and unregisters it in onStop. onReceive only compares the action names and changes
 * no state in the activity.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService.
 */
public class Radio42407$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio42407 activity;
	
	public Radio42407$SetRingtoneReceiver(final Radio42407 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither broadcast is acted on.
		if (!"com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action);
		}
	}

}
