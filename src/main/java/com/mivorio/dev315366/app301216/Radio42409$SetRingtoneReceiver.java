/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * both actions are received and ignored, so the toasts shown by setAsSound are the only feedback
 * on screen.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Message handler callback from service */
public class Radio42409$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio42409 activity;

	public Radio42409$SetRingtoneReceiver(Radio42409 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
			//Nothing to do.
		} else if ("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action)) {
			//Nothing to do.
		}
	}

}
