package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in for the Google Mobile Ads SDK 19.x RewardedAdLoadCallback. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
