/*
 * Broadcast receiver subclass that keeps a package-visible Radio42414 field and reads it into a
 * local on each broadcast.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42414$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    public void onReceive(Context context, Intent intent) {
        Radio42414 activity = this.activity;
    }
    
    Radio42414 activity;
}
