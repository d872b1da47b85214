/*
 * Receives broadcasts for the radio activity it holds, but its onReceive only copies that
 * reference into a local and changes nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42405$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio42405 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio42405 activity = this.activity;
    }
}
