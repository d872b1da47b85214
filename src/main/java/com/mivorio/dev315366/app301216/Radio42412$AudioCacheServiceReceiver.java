/*
 * Broadcast receiver holding a Radio42412 reference; each broadcast only calls the static
 * Radio42412.isAudioCacheEnabled check.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42412$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio42412 activity;

    @Override
    public void onReceive(Context context, Intent i)
    {
        Radio42412.isAudioCacheEnabled();
    }
    
}
