package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x AdListener: the events of a banner or a legacy
 * interstitial. Every method does nothing unless overridden.
 */
public class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
