/*
 * Sets up the app process: on start it connects billing, initializes the mobile ads SDK,
 * prefetches an ad and registers process lifecycle observers. The static sPhotoApp and
 * adPrefetcher fields are filled in onCreate, so the static getters return null before it runs.
 * mayShowAd refetches an ad older than four hours and opens SplashActivity, with the shared
 * isShowingAd flag stopping a second launch while it is true. isTimeRunOut reads shared
 * preferences to decide whether a non-lifetime user's 20-hour window has ended.
 */
package com.caltefen.photoeditor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ads.control.AdmobHelp;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.caltefen.billinglib.LoadingLog;
import com.caltefen.photoeditor.editor.featuresfoto.splash.AdPrefetcher;
import com.caltefen.photoeditor.main.activity.SplashActivity;
import com.caltefen.photoeditor.util.FitPixLifeCycleObserver;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

public class PhotoApp extends Application {

    /**
     * These limits are in seconds, because isTimeRunOut divides its millisecond differences by
     * 1000 before comparing.
     */
    public static final long Time_10Minuts = 600L;
    public static final long Time_3Minuts = 180L;
    public static final long Time_1Minuts = 60L;
    public static final long Time_20Hours = 72000L;

    private static PhotoApp sPhotoApp;
    private static AdPrefetcher adPrefetcher;
    private FitPixLifeCycleObserver fitPixLifeCycleObserver;

    /**
     * Static and public, so every caller sees one flag; mayShowAd sets it to true and only logs on
     * later calls while it stays true.
     */
    public static boolean isShowingAd = false;

    private BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        sPhotoApp = this;

        // Adding the billing object as an observer of the process lifecycle lets it react to the
        // whole app going to the foreground or background.
        billingClientLifecycle = BillingClientLifecycle.getInstance(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(billingClientLifecycle);

        // The callback only logs each adapter's description and latency; ad loading below does not
        // wait for it.
        MobileAds.initialize(this, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("MobileAds", String.format(
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status.getDescription(), status.getLatency()));
            }
        });

        AdmobHelp.getInstance().init(this);
        adPrefetcher = new AdPrefetcher();
        adPrefetcher.fetchAd(this);
        fitPixLifeCycleObserver = new FitPixLifeCycleObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(fitPixLifeCycleObserver);

        // Allow file:// URIs to be shared with other apps
        if(Build.VERSION.SDK_INT>=24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }


    }
    /**
     * The argument is forwarded to SplashActivity as the "launch_main" extra.
     */
    public void mayShowAd(Boolean isFromFitPixLifeCycleObserver) {
        if (!adPrefetcher.wasLoadTimeLessThanNHoursAgo(4)) {
            Log.d("AdPrefetcher", "4 howrs test");
            if (!adPrefetcher.isLoading())
                LoadingLog.logMsg("fetchAd after 4 howrs test ");
            adPrefetcher.fetchAd(this);
        }

        if (!isShowingAd) {
            Log.d("AdPrefetcher", "Will show ad.");
            isShowingAd = true;
           LoadingLog.logMsg("isShowingAd set to true ");
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("launch_main", isFromFitPixLifeCycleObserver);
            // NEW_TASK is required because startActivity is called from the Application context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            LoadingLog.logMsg("isShowingAd is true ");
        }
    }

    /**
     * Checks in order: a lifetime purchase returns false; a "time_out" stamp within 600 s of now
     * returns false; otherwise no "time_launch" or one at least 72000 s old returns true. Example:
     * launched 21 h ago gives 75600 s, which is true, unless time_out was 5 min ago (300 s ≤ 600
     * s), which returns false.
     */
    public boolean isTimeRunOut() {
        // Check if user has made a purchase
        String prefName = getString(R.string.app_name);
        SharedPreferences preferences = getSharedPreferences(prefName, MODE_PRIVATE);
        if (preferences.getBoolean("pe_lifetime", false)) {
            return false;
        } else {
            long timeLaunch = preferences.getLong("time_launch", -1);
            long timeOut = preferences.getLong("time_out", -1);
            Date dateNow = new Date(System.currentTimeMillis());
            if (timeOut != -1) {
                Date dateDestroy = new Date(timeOut);
                // A time_out later than now gives a negative diff, which still counts as within
                // the 10-minute grace period.
                long diff = (dateNow.getTime() - dateDestroy.getTime()) / 1000;
                if (diff <= Time_10Minuts) {
                    return false;
                }
            }

            Date dateLaunch;
            if (timeLaunch != -1) {
                dateLaunch = new Date(timeLaunch);
            } else {
                dateLaunch = dateNow;
            }
            long diff = (dateNow.getTime() - dateLaunch.getTime()) / 1000;
            if (timeLaunch == -1 || diff >= Time_20Hours) {
                // The app can no longer be used
                return true;
            } else {
                return false;
            }
        }
    }

    public static AdPrefetcher getAdPrefetcher() {
        return adPrefetcher;
    }

    public Context getContext(){
        return PhotoApp.getPhotoApp();
    }
    public static PhotoApp getPhotoApp() {
        return sPhotoApp;
    }
    /**
     * Calls getInstance again instead of returning the field stored in onCreate.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }
}
