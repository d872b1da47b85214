/*
 * A broadcast receiver that holds a Radio42413 activity field; onReceive copies that reference
 * into a local variable and does nothing else.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42413$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio42413 activity;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Radio42413 radio42413 = this.activity;
    }
}
