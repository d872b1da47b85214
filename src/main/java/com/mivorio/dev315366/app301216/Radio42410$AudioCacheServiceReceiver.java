/*
 * Broadcast receiver whose onReceive only calls the static Radio42410.isDownloadEnabled check and
 * changes no state.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42410$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio42410 activity;

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Radio42410.isDownloadEnabled();
    }
}
