/*
 * Static state that carries audio resume information across an interstitial ad.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;

/**
 * State shared while an interstitial ad is shown: audio paused for the ad is resumed once it is
 * dismissed (see InterstitialListener).
 */
class InterstitialHelperBase {
    /**
     * All fields are static, so every helper instance shares one state.
     */
    static Context adContext;
    static boolean resumeAudioAfterAd;
    static AudioItem pausedAudioItem;
    static boolean audioPausedForAd;

    /**
     * Called before the paused audio is resumed; the ad no longer asks for it.
     */
    static void restoreAfterAd(Context context) {
        // Clears only the resume flag; the paused item and paused flag are left untouched.
        resumeAudioAfterAd = false;
    }
}
