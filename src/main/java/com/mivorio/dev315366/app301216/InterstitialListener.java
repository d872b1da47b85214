/*
 * Handles interstitial ad events for an InterstitialHelper. A load or a load failure ends the
 * current load attempt, and a failure also drops helper.interstitialAd. Closing the ad drops it
 * too and may resume audio that was paused for the ad, using the static state in
 * InterstitialHelperBase.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final InterstitialHelper helper;

    InterstitialListener(InterstitialHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void onAdLoaded() {
        helper.onLoadAttemptFinished();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String message = "onAdFailedToLoad " + errorCode;
        helper.onLoadAttemptFinished();
        helper.interstitialAd = null;
        helper.onLoadFailed();
    }

    // Resumes audio that was paused while the ad was shown.
    @Override
    public final void onAdClosed() {
        helper.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Audio is resumed only when a context was recorded and resumeAudioAfterAd is set;
        // adContext is cleared afterwards in every case, so the context is not kept.
        if (context != null && InterstitialHelperBase.resumeAudioAfterAd) {
            InterstitialHelperBase.restoreAfterAd(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                // The paused item travels in the intent to AudioService; the field is cleared so
                // the same item is not sent again after a later ad.
                Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app301216.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                // With no item recorded, only the paused flag is cleared.
                InterstitialHelperBase.audioPausedForAd = false;
            }
        }
        InterstitialHelperBase.adContext = null;
        helper.onAdDismissed();
    }
}
