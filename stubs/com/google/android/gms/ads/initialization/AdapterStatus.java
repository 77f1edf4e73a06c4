package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK 19.x AdapterStatus: one adapter's state after MobileAds.initialize. */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
