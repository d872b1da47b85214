/*
 * Defaults for an ad network adapter: every show and load call returns false and every lookup
 * returns 0, so a subclass that overrides nothing never shows an ad. Callers use the first name of
 * each pair, and a subclass may override either name.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad network adapters. Each slot has two names, as the adapters override one or the
 * other: the first delegates to the second, and by default nothing is shown.
 */
public abstract class AdNetwork {
    /**
     * These fields are package-private, so any code in this package can set the listener and the
     * fallback flag directly.
     */
    FallbackListener fallbackListener;
    boolean isFallback;

    /**
     * The lifecycle hooks are package-private and do nothing by default, so an adapter overrides
     * only the ones it needs.
     */
    void onStart(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    public boolean show(Activity activity) {
        return showInterstitial(activity);
    }

    public boolean showInterstitial(Activity activity) {
        return false;
    }

    protected boolean showInView(Activity activity, View adView) {
        return addAdView(activity, adView);
    }

    protected boolean addAdView(Activity activity, View adView) {
        return false;
    }

    public boolean showBanner(Activity activity, ViewGroup container, AdConfig config) {
        return loadBanner(activity, container, config);
    }

    public boolean loadBanner(Activity activity, ViewGroup container, AdConfig config) {
        return false;
    }

    /**
     * Id of the view the ad is placed in.
     */
    protected int getTimeout() {
        return getProviderKeyRes();
    }

    protected int getProviderKeyRes() {
        return 0;
    }

    protected int getPriority() {
        return getBannerKeyRes();
    }

    protected int getBannerKeyRes() {
        return 0;
    }

    protected boolean isReady() {
        return isAvailable();
    }

    protected boolean isAvailable() {
        return false;
    }
}
