/*
 * The app-wide Application that wires up process-level services once at startup. onCreate
 * registers the billing lifecycle and an LCLifeCycleObserver with the process lifecycle, starts
 * the Audience Network and Mobile Ads SDKs, creates the shared AdPrefetcher and starts its first
 * fetch, then builds the analytics tracker. Other classes reach the static adPrefetcher and
 * isShowingAd. mayShowAd and sendEvent depend on fields set in onCreate, so they must run after
 * it. isTimeRunOut is a separate check driven by timestamps stored in shared preferences.
 */
package com.caltefen.photoeditor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.caltefen.billinglib.AppExecutors;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.caltefen.billinglib.LoadingLog;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.Map;

public class PhotoEditorApp extends Application {
    private static final String TAG = "LoveCollageApp";

    /**
     * Set in onCreate; getAdPrefetcher returns null before that.
     */
    private static AdPrefetcher adPrefetcher;

    public static AdPrefetcher getAdPrefetcher() {
        return adPrefetcher;
    }

    /**
     * Read and set by mayShowAd. While it is true, further calls only log instead of opening
     * SplashActivity again.
     */
    public static boolean isShowingAd = false;

    private LCLifeCycleObserver observer = null;

    private BillingClientLifecycle billingClientLifecycle;

    private final AppExecutors executors = new AppExecutors();
    // Google Analytics
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    private Tracker tracker;

    /**
     * These are in seconds (180, 600 and 72000) because isTimeRunOut compares them with
     * millisecond differences divided by 1000.
     */
    public static final long Time_3Minuts = 3 * 60;
    public static final long Time_10Minuts = 10 * 60;
    public static final long Time_20Hours = 20 * 3600;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     *
     * @return false for a lifetime purchase or within 10 minutes after the stored time-out,
     *         otherwise true if no launch time is stored or 20 hours have passed since it
     */
    public boolean isTimeRunOut() {
        // The preferences file is named after the app_name string resource, so renaming that
        // resource moves the stored flags and timestamps.
        SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        if (settings.getBoolean("pe_lifetime", false))
            return false;

        long timeLaunch = settings.getLong("time_launch", -1);
        long timeOut = settings.getLong("time_out", -1);

        Date currentDate = new Date(System.currentTimeMillis());
        // A time_out stamped 5 minutes ago gives 300 s, which is at most 600, so the result is
        // false. A time_out in the future gives a negative difference and also returns false.
        if (timeOut != -1) {
            Date timeoutDate = new Date(timeOut);
            long seconds = (currentDate.getTime() - timeoutDate.getTime()) / 1000;

            if (seconds <= Time_10Minuts)
                return false;
        }

        // With no stored launch time the difference becomes 0. The result is still true through
        // the timeLaunch == -1 branch. A launch 21 hours ago gives 75600 s, which is at least
        // 72000, so the result is true.
        Date launchDate = (timeLaunch == -1)
                        ? currentDate
                        : new Date(timeLaunch);

        long seconds = (currentDate.getTime() - launchDate.getTime()) / 1000;

        return (timeLaunch == -1) || (seconds >= Time_20Hours);
    }

    private synchronized Tracker getTracker() {
        return tracker;
    }

    public synchronized GoogleAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * Returns the singleton from BillingClientLifecycle.getInstance instead of the
     * billingClientLifecycle field, so it works even before onCreate has stored the field.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    public void mayShowAd(Boolean isLaunchMain)
    {
        LoadingLog.logMsg("mayShowAd()");
        // If the prefetcher reports no load within the last 4 hours, a new fetch is started. The
        // isLoading test only decides whether the extra message is logged, because fetchAd is
        // outside that if.
        if(!adPrefetcher.wasLoadTimeLessThanNHoursAgo(4)) {
            Log.d("AdPrefetcher", "4 howrs test");
            if(!adPrefetcher.isLoading())
                LoadingLog.logMsg("fetchAd after 4 howrs test ");
            adPrefetcher.fetchAd(this);
        }
        if(!isShowingAd){
            Log.d("AdPrefetcher", "Will show ad.");
            isShowingAd = true;
            LoadingLog.logMsg("isShowingAd set to true ");

            // The start comes from the Application context, where no activity task exists, so
            // Android requires FLAG_ACTIVITY_NEW_TASK. launch_main passes isLaunchMain on to
            // SplashActivity.
            Intent intent = new Intent(PhotoEditorApp.this, SplashActivity.class);
            intent.putExtra("launch_main", isLaunchMain);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            LoadingLog.logMsg("isShowingAd is true ");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        billingClientLifecycle = BillingClientLifecycle.getInstance(PhotoEditorApp.this);
        // Lets the billing client follow the whole process moving between foreground and
        // background, not any single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(billingClientLifecycle);

        AudienceNetworkInitializeHelper.initialize(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MobileAds", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        adPrefetcher = new AdPrefetcher();
        // The first app-open ad fetch starts at process launch; later refreshes go through
        // mayShowAd.
        adPrefetcher.fetchAd(PhotoEditorApp.this);

        observer = new LCLifeCycleObserver(this);

        FacebookSdk.setAutoLogAppEventsEnabled(true);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);

        Log.w(TAG, "OnCreate");

        // The tracker is created and configured last. sendEvent dereferences it, so it must not be
        // called before onCreate finishes.
        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    private GoogleAnalytics analytics;

    public void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
