package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK 19.x RewardItem: what a watched rewarded ad gives. */
public interface RewardItem {
    String getType();

    int getAmount();
}
