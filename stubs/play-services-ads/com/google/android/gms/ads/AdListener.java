package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener: ad services are not rebuilt here. It holds only
 * the callbacks InterstitialListener overrides; nothing in the app raises them.
 */
public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
