/*
 * Broadcast receiver kept by Radio42411, which registers it in onStart for the set-ringtone
 * success and error actions; onReceive tells the two actions apart but takes no action on either.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42411$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio42411 radio;
	
	public Radio42411$SetRingtoneReceiver(Radio42411 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
