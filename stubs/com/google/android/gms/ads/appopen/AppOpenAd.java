package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x AppOpenAd. No ad server exists here: a load that
 * succeeds gives a plain full-screen placeholder (internal.PlaceholderAd). It shows once: showing it
 * again, or over an activity that is gone, tells onAdFailedToShowFullScreenContent.
 */
public final class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        PlaceholderAd.load(context, adUnitId, error -> {
            if (error == null) {
                loadCallback.onAppOpenAdLoaded(new AppOpenAd());
            } else {
                loadCallback.onAppOpenAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", AdError.DOMAIN));
        } else if (PlaceholderAd.showFullScreen(activity, callback::onAdDismissedFullScreenContent)) {
            shown = true;
            callback.onAdShowedFullScreenContent();
        } else {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The activity is not running.", AdError.DOMAIN));
        }
    }

    /** The SDK reports a failure through the LoadAdError form only; the int form is the older one. */
    public static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(int errorCode) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
