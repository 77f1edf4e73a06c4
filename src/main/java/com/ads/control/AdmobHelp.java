/*
 * Keeps one shared helper that puts banner ads into view containers, loads and holds a rewarded
 * ad, and gives the resumed activity its own interstitial worker. init must run first. It
 * registers lifecycle callbacks that create and retire workers as screens come to the front or are
 * destroyed, and showInterstitialAd uses whichever worker those callbacks leave in place. Without
 * init no worker exists, so every interstitial request runs its follow-up action at once.
 */
package com.ads.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.caltefen.photoeditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The app's ads: banners, the home screen's ad block, rewarded ads, and interstitials, which an
 * InterstitialWorker preloads for the screen in front.
 */
public final class AdmobHelp {
    private static final String TAG = "AdmobHelp";
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static AdmobHelp instance;

    /** Where an interstitial is asked for. */
    public enum TypeInterstitial {
        EDIT_CLOSE
    }

    /**
     * Set when a load succeeds. Cleared when that ad starts showing or when a later load fails.
     */
    private RewardedAd rewardedAd;
    /**
     * The worker and the activity it was made for change together in the lifecycle callbacks. Both
     * are null before any activity resumes and after the tracked activity is destroyed.
     */
    private InterstitialWorker interstitialWorker;
    private Activity interstitialActivity;

    private AdmobHelp() {
    }

    public static AdmobHelp getInstance() {
        if (instance == null) {
            instance = new AdmobHelp();
        }
        return instance;
    }

    /** Follows the screen in front, so that an interstitial is ready on it. */
    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        // Resuming the same activity keeps its worker and any ad it has loaded.
                        // For example, if A resumes, A gets a worker; if B opens, A's worker is
                        // disallowed and B gets one; returning to A then builds a fresh worker for
                        // A.
                        if (interstitialActivity != activity) {
                            if (interstitialWorker != null) {
                                // Disallowing the outgoing worker cancels its pending retries, so
                                // only the front screen's worker keeps loading.
                                interstitialWorker.setAllowed(false);
                            }
                            interstitialActivity = activity;
                            // The new worker starts loading in its constructor, which gives the ad
                            // time to arrive before the screen asks to show it.
                            interstitialWorker = new InterstitialWorker(activity,
                                    activity.getString(R.string.admob_interstitial));
                        }
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                        // Destroying a screen that is not the tracked one leaves the current
                        // worker untouched.
                        if (interstitialActivity == activity) {
                            interstitialWorker.setAllowed(false);
                            interstitialWorker = null;
                            interstitialActivity = null;
                        }
                    }

                    @Override
                    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    }
                });
    }

    /**
     * Shows the interstitial loaded for the screen in front and runs afterAd once it is closed; with
     * none loaded, afterAd runs at once.
     */
    public void showInterstitialAd(Runnable afterAd, TypeInterstitial type) {
        Log.d(TAG, "showInterstitialAd " + type);
        // Copied to a local so the close callback clears the runnable on the worker that actually
        // shows, even if the field has moved on to another screen's worker by then.
        InterstitialWorker worker = interstitialWorker;
        // isGoing is true only when an ad is already loaded, so the caller's action is never held
        // back waiting for a load.
        if (worker == null || !worker.isGoing()) {
            afterAd.run();
            return;
        }
        // The runnable clears itself before running afterAd, so a later close on the same worker
        // does not repeat this caller's action.
        worker.setAfterShowRunnable(() -> {
            worker.setAfterShowRunnable(null);
            afterAd.run();
        });
        worker.show();
    }

    /** The home screen's ad block, in the activity's adsContainer. */
    public void loadNative(Activity activity) {
        View container = activity.findViewById(R.id.adsContainer);
        if (container != null) {
            loadBanner(activity, container);
        }
    }

    public void loadBanner(Activity activity, View container) {
        // A null container also fails the instanceof test, so the call returns without creating an
        // ad.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner));
        adView.setAdSize(AdSize.BANNER);
        ViewGroup group = (ViewGroup) container;
        // Clearing first means a repeated call replaces the previous banner instead of stacking a
        // second one.
        group.removeAllViews();
        group.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** The loaded rewarded ad, or null until one has loaded; a shown one is dropped. */
    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void loadRewardedAd(Context context) {
        RewardedAd.load(context, context.getString(R.string.admob_rewarded), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Stores the ad and attaches a callback that drops it when shown, so each
                        // loaded ad is handed out for one showing.
                        rewardedAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                rewardedAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "rewarded ad failed to load: " + loadAdError);
                        // A failed load also discards any ad kept from an earlier success.
                        rewardedAd = null;
                    }
                });
    }
}
