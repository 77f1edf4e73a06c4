/*
 * Loads at most one app-open ad at a time and holds it until a caller takes it with popAppOpenAd.
 * fetchAd returns at once while an ad is held or a load is in flight. The load callback stores the
 * ad and its load time, clears the loading flag and notifies the registered listener. On failure
 * it also writes the failure time under "time_out" in the app's shared preferences.
 * wasLoadTimeLessThanNHoursAgo compares the stored load time with the current time.
 */
package com.caltefen.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.caltefen.billinglib.LoadingLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdPrefetcher {
    private static final String LOG_TAG = "AdPrefetcher";
    private AppOpenAd appOpenAd = null;
    private Boolean isLoading = false;
    private AdLoaderListener adLoadedCalback;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private long loadTime = 0;
    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    public void fetchAd(Context appContext) {
        // This guard stops overlapping loads: a held ad must be popped before another one is
        // fetched.
        if (appOpenAd != null || isLoading) {
            return;
        }

        isLoading = true;
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        super.onAppOpenAdLoaded(ad);
                        appOpenAd = ad;
                        // Epoch milliseconds, read later by wasLoadTimeLessThanNHoursAgo.
                        loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "onAppOpenAdLoaded");
                        isLoading = false;
                        if (adLoadedCalback != null)
                            adLoadedCalback.onAdLoaded();
                        LoadingLog.logMsg("onAppOpenAdLoaded()");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAppOpenAdFailedToLoad(loadAdError);
                        Log.w("AppOpenDemo", "Ad failed to load. Error Code " + loadAdError);
                        appOpenAd = null;
                        // The flag is cleared before the listener runs, so a listener may start a
                        // retry through fetchAd.
                        isLoading = false;
                        if (adLoadedCalback != null)
                            adLoadedCalback.onAdFaild();
                        SharedPreferences myPrefference =
                                appContext.getSharedPreferences(appContext.getString(R.string.app_name), 0);
                        SharedPreferences.Editor editor = myPrefference.edit();
                        // The failure time in milliseconds goes to the preferences file named
                        // after the app name string, opened in mode 0 (private).
                        editor.putLong("time_out", new Date(System.currentTimeMillis()).getTime());
                        editor.apply();
                    }
                };
                Log.d(LOG_TAG, "Load new request");
                AdRequest request = new AdRequest.Builder().build();
                // The load is asynchronous, so isLoading stays true until one of loadCallback's
                // methods runs.
                AppOpenAd.load(appContext, adUnitId, request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
                LoadingLog.logMsg("fetchAd()");
    }

    public AppOpenAd getAppOpenAd() {
        return appOpenAd;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Nullable
    public AppOpenAd popAppOpenAd() {
        // Ownership passes to the caller and the slot is emptied, so the next fetchAd can load a
        // fresh ad; returns null when none is held.
        AppOpenAd result = appOpenAd;
        appOpenAd = null;
        return result;
    }

    public void setAdLoaderListener(AdLoaderListener loadedCalback){adLoadedCalback = loadedCalback;}

    public boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Elapsed whole seconds since the load. For example, with numHours 4 the threshold is
        // 14400 s, and an ad loaded 3 h ago gives 10800 < 14400, so true. With loadTime still 0,
        // the difference is seconds since the epoch.
        long dateDifference = ((new Date()).getTime() - loadTime) / 1000L;
        Log.d(LOG_TAG, "dateDifference: " + dateDifference);
        Log.d(LOG_TAG, "loadTime: " + loadTime);
        long numSecondsPerHour = 3600L;
        long thresholdDate = numSecondsPerHour * numHours;
        Log.d(LOG_TAG, "numSecondsPerHour*numHours: " + thresholdDate);
        return dateDifference < thresholdDate;
    }
}
