package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK 19.x LoadAdError: why an ad request gave no ad (codes of AdRequest). */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
