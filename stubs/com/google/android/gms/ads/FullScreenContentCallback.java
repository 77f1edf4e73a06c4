package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x FullScreenContentCallback: the events of a shown
 * app-open or rewarded ad. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
