package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK 19.x OnInitializationCompleteListener. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
