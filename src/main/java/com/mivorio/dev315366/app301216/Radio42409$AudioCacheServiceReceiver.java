package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts. It changes nothing on the activity.
 */
public class Radio42409$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio42409 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no update of the activity.
    }
}
