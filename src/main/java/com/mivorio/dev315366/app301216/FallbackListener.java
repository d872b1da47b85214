/*
 * Callback through which a failed ad network asks the caller to restart or advance through its
 * fallback networks.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.view.View;

/**
 * Told by a network that failed to show, so the next fallback network can be tried.
 */
public interface FallbackListener {
    void resetFallbackIndex();

    void loadNextFallbackNetwork(Activity activity, View anchorView);
}
