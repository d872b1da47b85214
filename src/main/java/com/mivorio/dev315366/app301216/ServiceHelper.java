/*
 * Empty static hook that takes the calling Activity; it reads and changes nothing, so each call
 * has no effect.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;

/**
 * Called at the end of each screen's onCreate. The screens need nothing set up there, so it does
 * nothing and is safe to call on every create.
 */
public final class ServiceHelper {
    public static void initialize(Activity activity) {
    }
}
