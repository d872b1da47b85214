/*
 * Runnable that starts a fixed intent from a fixed activity, for posting to a handler or the UI
 * thread.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent from the activity when run.
 */
final class IntentAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Any failure to resolve the intent surfaces here, when the runnable runs.
        activity.startActivity(intent);
    }
}
