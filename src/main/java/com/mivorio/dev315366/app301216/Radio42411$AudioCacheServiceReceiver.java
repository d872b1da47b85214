/*
 * Broadcast receiver with a Radio42411 field whose empty onReceive gives every delivered intent no
 * effect.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42411$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio42411 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
