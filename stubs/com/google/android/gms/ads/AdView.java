package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.PlaceholderAd;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x banner AdView. No ad server exists here: a load that
 * succeeds shows the plain placeholder banner (internal.PlaceholderAd) at the set size and tells the
 * AdListener onAdLoaded; a view without ad unit id or size fails with ERROR_CODE_INVALID_REQUEST.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener();
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.load(getContext(), adSize == null ? null : adUnitId, error -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                adListener.onAdFailedToLoad(error.getCode());
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.bannerView(getContext()), new LayoutParams(adSize.getWidthInPixels(getContext()),
                    adSize.getHeightInPixels(getContext()), Gravity.CENTER));
            adListener.onAdLoaded();
        });
    }

    /** A placeholder banner has no refresh to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
