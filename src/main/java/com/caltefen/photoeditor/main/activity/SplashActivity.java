/*
 * Runs the startup screen: it shows a splash fragment, watches billing purchases and fetches
 * remote config, then routes to the main screen, a paywall or an ad fragment. Routing starts from
 * either the config fetch completion or a fallback timer, and launchedToggle marks that it has
 * begun. If the activity is not resumed at that moment, pendingLaunch defers routing to onResume.
 * A non-empty purchase list opens the main screen directly from the purchase observer. The paywall
 * and ad fragments call back through CommandsRouter, where paywallMode decides whether closing
 * only finishes or first starts the main screen.
 */
package com.caltefen.photoeditor.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;

import com.ads.control.InterstitialWorker;
import com.android.billingclient.api.Purchase;
import com.caltefen.billinglib.ui.paywalls.CommandsRouter;
import com.caltefen.billinglib.ui.paywalls.PaywallV1Fragment;
import com.caltefen.photoeditor.PhotoApp;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.editor.featuresfoto.splash.AdPrefetcher;
import com.caltefen.photoeditor.editor.featuresfoto.splash.AdPresentationFragment;
import com.caltefen.photoeditor.main.splash.SplashFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends FragmentActivity implements CommandsRouter {

    /**
     * Remote config key whose value picks the first-launch route: "1" opens the paywall, "2" runs
     * the ad check, and any other value goes straight to the main screen.
     */
    public static final String APP_START = "app_start";
    public static final String PAYWALL_START_MODE_KEY = "start_mode";
    public static final String MAIN_TOOLBAR = "android_main_toolbar";

    private static final String LAUNCH_KEY = "first_launch";
    /**
     * Fetch timeout for remote config; the fallback timer in getRemoteConfig waits this long plus
     * five more seconds.
     */
    private static final int FIREBASE_CONFIG_TIMEOUT_SECONDS = 6;

    /**
     * Set when the first launch starts on the paywall; it lets back presses through and makes
     * closeIntro only finish.
     */
    private boolean paywallMode = false;
    /**
     * Read once in onCreate from checkFirstLaunch, which also clears the stored flag.
     */
    private boolean firstLaunch = false;
    private boolean premiumMode = false;
    private InterstitialWorker mInterstitialWorkerUnit = null;
    /**
     * Set by launchCase as its first step; a config completion that arrives after that is ignored.
     */
    private boolean launchedToggle = false;
    /**
     * Set only by the fallback timer when routing has not begun, so launchCase uses the default
     * start value "2" instead of the config.
     */
    private boolean noFirebase = false;
    /**
     * Set when launchCase ran while the activity was not resumed; onResume clears it and runs
     * launchCase again.
     */
    private boolean pendingLaunch = false;
    private SharedPreferences sp;
    private Handler handler;
    private LiveData<List<Purchase>> purchases;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        handler = new Handler();


        getSupportFragmentManager().beginTransaction().add(R.id.main_container, new SplashFragment()).commit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Stays true for the whole life of this activity and is reset in onDestroy.
        PhotoApp.isShowingAd = true;
        Log.i("LC", "Build code: 22");
        // Same preferences file, named by the app name string, that checkFirstLaunch, launchCase
        // and haveToShowRatingDialog read.
        sp = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        try {
            if (getApplication() != null) {
                purchases = ((PhotoApp) getApplication()).getBillingClientLifecycle().purchases;
                // Any non-empty purchase list counts as premium. The result is stored as
                // "pe_lifetime", and a premium user goes straight to the main screen without a
                // paywall.
                purchases.observe(this, purchasesList -> {
                    premiumMode = purchasesList != null && purchasesList.size() > 0;
                    sp.edit().putBoolean("pe_lifetime", premiumMode).apply();
                    if (premiumMode) {
                        openMain(false);
                    }
                });

            }
        } catch (ClassCastException e) {
            // Reached when the Application is not a PhotoApp; no purchase observer is set and
            // premiumMode stays false.
            FirebaseCrashlytics.getInstance().log("Splash screen: " + e.getMessage());
        }

        // check for first launch the application
        firstLaunch = checkFirstLaunch();
        // Called after firstLaunch is set, because launchCase, reached from the config and timer
        // callbacks, branches on it.
        getRemoteConfig();


    }

    private void getRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a one-hour minimum fetch interval, a fetch made within an hour of the last one can
        // complete from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .setFetchTimeoutInSeconds(FIREBASE_CONFIG_TIMEOUT_SECONDS)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defs);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (!launchedToggle) {
                        try {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Log.i("SplashActivity", "Config params updated: " + updated);

                                String reportProblemB = mFirebaseRemoteConfig.getString("android_debug_i");
                                String mainToolbar = mFirebaseRemoteConfig.getString(MAIN_TOOLBAR);

                                // SEND_PHOTO is true only when the remote value is exactly "1".
                                sp.edit().putBoolean("SEND_PHOTO", reportProblemB.equals("1")).apply();
                                sp.edit().putString("main_toolbar", mainToolbar).apply();

                            } else {
                                Log.i("SplashActivity", "Config params failed");
                            }
                            // Cancels the pending fallback timer so it does not run launchCase a
                            // second time. A failed fetch still routes, using the active or
                            // default config values.
                            handler.removeCallbacksAndMessages(null);
                            launchCase();
                        } catch (Exception e) {
                            Log.i("SplashActivity", String.valueOf(e.getMessage()));
                            e.printStackTrace();
                        }
                    }

                });

        // fall back to the default start case if the config does not arrive in time
        handler.postDelayed(() -> {
            // With a timeout of 6 this fires after (6 + 5) * 1000 = 11000 ms; if routing has not
            // begun, noFirebase makes launchCase use start value "2".
            Log.i("SplashActivity", "launchedToggle");
            if (!launchedToggle)
                noFirebase = true;
            launchCase();
        }, (FIREBASE_CONFIG_TIMEOUT_SECONDS + 5) * 1000);
    }

    private boolean checkFirstLaunch() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Returns true only on the first read for this preferences file, because the flag is
        // cleared right after reading; a second call in the same session returns false.
        boolean firstLaunch = prefs.getBoolean(LAUNCH_KEY, true);
        prefs.edit().putBoolean(LAUNCH_KEY, false).apply();
        return firstLaunch;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash and ad screens; it reaches the default handling only in
        // paywall mode.
        if (paywallMode)
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLaunch) {
            pendingLaunch = false;
            // Posted rather than called directly, so launchCase runs after onResume has returned
            // and the lifecycle can report RESUMED.
            handler.post(this::launchCase);
        }
    }

    @Override
    protected void onDestroy() {
        PhotoApp.isShowingAd = false;
        super.onDestroy();
    }

    @Override
    public void showPaywall() {
        // Premium users skip the paywall and continue as if it had been closed with a paywall.
        if (premiumMode) {
            closeIntro(true);
        } else {
            if (mFirebaseAnalytics != null)
                mFirebaseAnalytics.logEvent("paywall_show", null);
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

            Fragment f = new PaywallV1Fragment();
            // Replaces whatever fragment holds the main container, such as the splash or ad
            // fragment.
            fm.replace(R.id.main_container, f);
            fm.commit();
        }
    }

    @Override
    public void closeIntro(boolean withPaywall) {
        // In paywall mode the main screen was already started by openMain(true), so closing only
        // finishes this activity.
        if (paywallMode) {
            finish();
        } else {
            if (withPaywall) {
                launchMainActivity(true);
                finish();
            } else { // case if we are to show ad

                // With no interstitial in progress, the main screen opens at once. Otherwise it
                // opens after the ad is shown or fails, and the failure callback clears itself.
                if (!mInterstitialWorkerUnit.isGoing()) {
                    launchMainActivity(false);
                    finish();
                } else {
                    mInterstitialWorkerUnit.setAfterShowRunnable(() -> {
                        launchMainActivity(false);
                        finish();
                    });
                    mInterstitialWorkerUnit.setOnFaildRunnable(() -> {
                        launchMainActivity(false);
                        finish();
                        mInterstitialWorkerUnit.setOnFaildRunnable(null);
                    });
                    mInterstitialWorkerUnit.show();
                }
            }
        }
    }

    /**
     * Used only by closeIntro; unlike openMain, it puts no showPaywall extra on the intent.
     */
    private void launchMainActivity(boolean showPaywall) {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }


    private void hideSystemUI() {
        // Sets only the fullscreen flag and replaces any other system UI flags on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    /**
     * Marks the launch as done before anything else, so the config listener and the timer both
     * stop routing. If the activity is not resumed, it returns without navigating, the flag
     * stays set, and the launch runs again once the activity resumes.
     */
    private void launchCase() {
        launchedToggle = true;

        String appStart;
        // After the timer fallback the value is "2", which sends a first launch to the ad check.
        if (!noFirebase)
            appStart = mFirebaseRemoteConfig.getString(APP_START);
        else
            appStart = "2";

        Log.i("SplashActivity", "appStart" + appStart);

        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            pendingLaunch = true;
            return;
        }

        Fragment fragment = null;
        // First launch logs first_start and creates the interstitial worker; closeIntro needs that
        // worker when an ad is to follow.
        if (firstLaunch) {
            if (mFirebaseAnalytics != null)
                mFirebaseAnalytics.logEvent("first_start", null);

            Log.i("SplashActivity", "lanchCase()");
            hideSystemUI();
            mInterstitialWorkerUnit = new InterstitialWorker(this, getString(R.string.admob_interstitial));
            if (appStart.equals("1")) {
                if (mFirebaseAnalytics != null)
                    mFirebaseAnalytics.logEvent("paywall_show", null);
                paywallMode = true;
                openMain(true);
            } else {
                if (appStart.equals("2")) {
                    fragment = showOpenAds();
                } else {
                    // Any other start value stores the current time in milliseconds as
                    // "time_launch" and opens main without a paywall.
                    SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Date currentDate = new Date(System.currentTimeMillis());
                    long currentTime = currentDate.getTime();
                    editor.putLong("time_launch", currentTime);
                    editor.apply();
                    openMain(false);
                }
            }

        } else {
            // Later launches always go to the ad check.
            fragment = showOpenAds();
        }

        // Null when a route has already opened the main screen, so no fragment replaces the
        // splash.
        if (fragment != null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.main_container, fragment);
            fm.commit();
        }
    }

    private Fragment showOpenAds() {
        PhotoApp photoApp = (PhotoApp) getApplication();
        Fragment fragment = null;

        // Skips the ad and opens main directly when PhotoApp reports that its time has not run
        // out, the user is premium, or a rating prompt is due.
        if (!photoApp.isTimeRunOut() || premiumMode || haveToShowRatingDialog()) {
            Log.i("SplashActivity", "lanchCase() 2.1.3");
            openMain(false);
        } else {
            Log.i("SplashActivity", "lanchCase() 2.1.2");
            AdPrefetcher adPrefetcher = PhotoApp.getAdPrefetcher();
            // Starts a fetch only when none is in progress, so repeated launches do not start
            // parallel requests.
            if (!adPrefetcher.isLoading()) {
                Log.i("SplashActivity", "lanchCase() 2.1.2 getAdPrefetcher()");
                adPrefetcher.fetchAd(photoApp);
            }
            fragment = new AdPresentationFragment();

            Bundle bundle = new Bundle();
            // launch_main tells the ad fragment whether this activity is alone in its task.
            bundle.putBoolean("launch_main", checkActivityStack());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void openMain(Boolean showPaywall) {
        // showPaywall travels as a Boolean extra; the new-task flag is set and this activity
        // finishes.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("showPaywall", showPaywall);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    private boolean checkActivityStack() {
        boolean launchMain = true;
        try {
            ActivityManager mngr = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top running task; a count of one activity or fewer gives true.
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
            if (taskList.get(0).numActivities > 1) {
                Log.i("dddd", "This is last activity in the stack");
            }
            launchMain = taskList.get(0).numActivities <= 1;
        } catch (Exception e){}

        return launchMain;
    }


    boolean haveToShowRatingDialog() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        int rateCount = prefs.getInt("rate_count_main", 0);
        // True only at counts 1, 7 and 15 of rate_count_main; a missing value reads as 0 and gives
        // false.
        return rateCount == 1 || rateCount == 7 || rateCount == 15;
    }

}
