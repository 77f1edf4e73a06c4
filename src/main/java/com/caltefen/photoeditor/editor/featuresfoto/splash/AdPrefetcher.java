/*
 * Loads and holds at most one portrait app-open ad, and hands it out once. fetchAd starts a load
 * only when no ad is held and none is in flight. On success the load callback stores the ad and
 * its load time. On failure it writes the failure time to shared preferences. Either way it then
 * tells the single registered AdLoaderListener. Callers take the ad with popAppOpenAd, which
 * clears it so a later fetchAd can load again, and can check its age with
 * wasLoadTimeLessThanNHoursAgo.
 */
package com.caltefen.photoeditor.editor.featuresfoto.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltefen.photoeditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdPrefetcher {
    /**
     * A non-null ad blocks new loads in fetchAd until popAppOpenAd clears it.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * True from the start of a load until either callback runs, so fetchAd never starts a second
     * load alongside it.
     */
    private Boolean isLoading = false;
    /**
     * Epoch milliseconds of the last successful load; it stays 0 until one succeeds, so an age
     * check before that sees a very old ad.
     */
    private long loadTime = 0;
    private final String TAG = "AdPrefetcher";

    private AdLoaderListener adLoadedCalback;
    private final String LOADING_TIME_OUT_FLAG = "time_out";
    private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    public AdPrefetcher(){
    }

    public void fetchAd(Context appContext) {
        // Does nothing while an ad is held or a load is running, so repeated calls never stack
        // requests.
        if (appOpenAd == null && ! isLoading) {
            isLoading = true;
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdLoaded(AppOpenAd ad) {
                    super.onAppOpenAdLoaded(ad);
                    // The ad, time and flag are set before the listener runs, so a listener that
                    // calls popAppOpenAd gets this ad.
                    appOpenAd = ad;
                    loadTime = (new Date()).getTime();
                    Log.d(TAG, "onAppOpenAdLoaded");
                    isLoading = false;
                    if(adLoadedCalback != null){
                        adLoadedCalback.onAdLoaded();
                    }

                    Log.d(TAG, "onAppOpenAdLoaded()");
                }

                @Override
                public void onAppOpenAdFailedToLoad(int errorCode) {
                    super.onAppOpenAdFailedToLoad(errorCode);
                    Log.w("AppOpenDemo", "Ad failed to load. Error Code " + errorCode);
                    // Clearing the ad and the flag lets the next fetchAd retry.
                    appOpenAd = null;
                    isLoading = false;

                    if(adLoadedCalback != null){
                        adLoadedCalback.onAdFailed();
                    }

                    // The failure time is written under the "time_out" key, where
                    // PhotoApp.isTimeRunOut reads it; apply() writes it asynchronously.
                    long time = new Date(System.currentTimeMillis()).getTime();
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor dateEditor = sharedPreferences.edit();
                    dateEditor.putLong(LOADING_TIME_OUT_FLAG, time);
                    dateEditor.apply();
                }

                @Override
                public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAppOpenAdFailedToLoad(loadAdError);
                    Log.w("AppOpenDemo", "Ad failed to load. Error Code " + loadAdError);
                    appOpenAd = null;
                    isLoading = false;

                    if(adLoadedCalback != null){
                        adLoadedCalback.onAdFailed();
                    }

                    long time = new Date(System.currentTimeMillis()).getTime();
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor dateEditor = sharedPreferences.edit();
                    dateEditor.putLong(LOADING_TIME_OUT_FLAG, time);
                    dateEditor.apply();
                }
            };
            Log.d(TAG, "Load new request");
            AdRequest request = new AdRequest.Builder().build();
            // The load is asynchronous; results arrive only through loadCallback.
            AppOpenAd.load(appContext, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

            Log.d(TAG, "fetchAd()");
        }
    }

    /**
     * Returns the held ad, or null, and clears it, so each ad is handed out once and fetchAd may
     * then load a new one.
     */
    public AppOpenAd popAppOpenAd(){
        AppOpenAd tempAppOpenAd = this.appOpenAd;
        this.appOpenAd = null;
        return tempAppOpenAd;
    }

    /**
     * Peeks without clearing, so the ad still blocks fetchAd.
     */
    public AppOpenAd getAppOpenAd(){
        return appOpenAd;
    }

    /**
     * Converts the elapsed milliseconds to whole seconds, truncating, and compares them with
     * numHours*3600. Example: loaded 7,200,000 ms ago with numHours 4 gives 7200 < 14400, so true;
     * loaded exactly 4 hours ago gives false.
     */
    public boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = ((new Date()).getTime() - this.loadTime) / 1000;
        Log.d(TAG,"dateDifference: " + dateDifference);
        Log.d(TAG,"loadTime: " + loadTime);
        long numSecondsPerHour = (long)3600;
        Log.d(TAG,"numSecondsPerHour*numHours: " + numSecondsPerHour*numHours);
        return dateDifference < (numSecondsPerHour * numHours);
    }

    public boolean isLoading(){
        return isLoading;
    }

    /**
     * Replaces any earlier listener; a listener set after a callback has fired is not told about
     * it.
     */
    public void setAdLoaderListener(AdLoaderListener adLoaderListener){
        this.adLoadedCalback = adLoaderListener;
    }
}
