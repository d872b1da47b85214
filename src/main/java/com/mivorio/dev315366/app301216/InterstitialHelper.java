/*
 * Holder for the interstitial ad object, with empty load, failure and dismiss callbacks.
 */
package com.mivorio.dev315366.app301216;

/**
 * Holds the interstitial ad while it loads and shows. Ad services are not rebuilt here, so no ad
 * is ever set and the callbacks have nothing to do.
 */
final class InterstitialHelper extends InterstitialHelperBase {
    /**
     * Never assigned in this class, so it stays null.
     */
    Object interstitialAd;

    void onLoadAttemptFinished() {
    }

    void onLoadFailed() {
    }

    void onAdDismissed() {
    }
}
