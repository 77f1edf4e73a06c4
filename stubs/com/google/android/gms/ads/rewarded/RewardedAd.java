package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x RewardedAd. No ad server exists here: a load that
 * succeeds gives a plain full-screen placeholder (internal.PlaceholderAd). Once it has been shown
 * and is closed, the placeholder counts as watched: the listener earns one "Reward", then the
 * FullScreenContentCallback hears onAdDismissedFullScreenContent. It shows once.
 */
public final class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "Reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        PlaceholderAd.load(context, adUnitId, error -> {
            if (error == null) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback != null ? callback : new FullScreenContentCallback() {
        };
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(1, "The ad has already been shown.", AdError.DOMAIN));
        } else if (PlaceholderAd.showFullScreen(activity, () -> {
            rewardListener.onUserEarnedReward(REWARD);
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        })) {
            shown = true;
            fullScreenContentCallback.onAdShowedFullScreenContent();
        } else {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(3, "The activity is not running.", AdError.DOMAIN));
        }
    }
}
