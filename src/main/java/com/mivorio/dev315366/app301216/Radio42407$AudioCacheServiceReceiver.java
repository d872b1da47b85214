package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive reads the activity field and does nothing else.
 */
public class Radio42407$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio42407 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio42407 activity = this.activity;
	}

}
