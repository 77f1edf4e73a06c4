package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x legacy InterstitialAd. No ad server exists here: a
 * load that succeeds holds a plain full-screen placeholder (internal.PlaceholderAd); show() puts it
 * over the activity given at construction (onAdOpened), and closing it tells onAdClosed. A shown ad
 * is used up: isLoaded() is false again until the next load.
 */
public final class InterstitialAd {
    private static final String TAG = "Ads";

    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        PlaceholderAd.load(context, adUnitId, error -> {
            loading = false;
            loaded = error == null;
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error.getCode());
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "The interstitial has not loaded.");
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (!PlaceholderAd.showFullScreen(activity, () -> adListener.onAdClosed())) {
            Log.w(TAG, "The interstitial can't be shown without a running activity.");
            return;
        }
        loaded = false;
        adListener.onAdOpened();
    }
}
