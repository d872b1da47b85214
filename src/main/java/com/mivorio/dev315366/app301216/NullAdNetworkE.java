/*
 * Ad adapter that shows nothing: all display methods return false, while FallbackAdManager still
 * forwards lifecycle events to it.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkE extends AdNetwork {
    @Override
    public final boolean show(Activity activityContext) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activityContext, View adView) {
        return false;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup layoutParams, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    /**
     * Always false, like the display methods; getTimeout and getPriority also return 0.
     */
    @Override
    protected final boolean isReady() {
        return false;
    }
}
