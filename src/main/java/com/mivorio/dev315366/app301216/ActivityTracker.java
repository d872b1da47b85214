/*
 * Lifecycle hooks that the screens call from their own callbacks. Only start, resume and pause
 * reach FallbackAdManager, and every other hook does nothing, so the calls may come in any order.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.content.Context;

/**
 * Told of each screen's lifecycle. Start, resume and pause are passed on to the ad networks; the
 * other calls need nothing, so a stop without a start does no harm.
 */
public final class ActivityTracker {
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
        FallbackAdManager.onActivityStart(activity);
    }

    public static void onResume(Activity activity) {
        FallbackAdManager.onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        FallbackAdManager.onActivityPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void activityStopped(Activity activity) {
        // Delegates to onStop, which does nothing.
        onStop(activity);
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onBackPressed(Context context) {
    }

    /**
     * Always called just before navigate.
     */
    public static void beforeNavigation() {
    }

    public static void navigate(Activity activity, IntentAction action) {
        // The action runs at once on the caller's thread, and nothing is recorded before or after
        // it.
        action.run();
    }
}
