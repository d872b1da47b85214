package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity field, but every broadcast is ignored.
 */
public class Radio42404$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio42404 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio cache broadcasts are not used by this activity
    }

}
