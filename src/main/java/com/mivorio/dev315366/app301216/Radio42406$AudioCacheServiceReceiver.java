/*
 * A broadcast receiver type holding a Radio42406 field; its onReceive takes no action on any
 * intent it gets.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42406$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio42406 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
