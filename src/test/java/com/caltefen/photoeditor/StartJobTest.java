/*
 * Tests the splash routing and the app-open ad rules through the prefs keys first_launch,
 * time_launch, time_out, rate_count_main and pe_lifetime. Tests move the main looper's clock in
 * one-second steps to reach the splash's timeouts. They read which screen started through
 * started(), read which dialog showed through ShadowDialog, and set billing's purchase list
 * directly. tearDown empties that list again, since billing is reached through getInstance and the
 * list would otherwise carry into later tests.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.prefs;
import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.caltefen.photoeditor.editor.featuresfoto.splash.AdPresentationFragment;
import com.caltefen.photoeditor.main.activity.MainActivity;
import com.caltefen.photoeditor.main.activity.SplashActivity;
import com.caltefen.photoeditor.util.FitPixLifeCycleObserver;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** Start routing and the app-open ad on return, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * One hour in milliseconds, the unit time_launch and time_out are stored in.
     */
    private static final long HOUR = 3600_000L;

    @Before
    public void setUp() {
        ShellTests.startFirebase();
    }

    @After
    public void tearDown() {
        ShellTests.setPurchases(Collections.emptyList());
    }

    /** Starts the splash and waits, past its 11 s fallback at most, until it has routed. */
    private ActivityController<SplashActivity> launch() {
        // Stops at the first of three events: the splash finishing, a dialog appearing, or 12
        // one-second steps, one past the 11 s fallback.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int s = 0; s < 12 && !splash.get().isFinishing() && ShadowDialog.getLatestDialog() == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return splash;
    }

    @Test
    public void firstLaunchShowsTheAppOpenAdThenHome() {
        ActivityController<SplashActivity> splash = launch();

        // On a first launch, the splash hosts the ad fragment and the ad dialog is showing.
        // time_launch is stored and first_launch is cleared.
        assertTrue(splash.get().getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof AdPresentationFragment);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(prefs().getLong("time_launch", -1) > 0);
        assertFalse(prefs().getBoolean("first_launch", true));

        // the ad stays up past the 11 s load timeout, with no home opened under it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(started(MainActivity.class));
        // time_out is -1 here, not a failure time like the one
        // aFailedAppOpenAdLoadOpensTheWindowForTenMinutes checks.
        assertEquals(-1, prefs().getLong("time_out", 0));

        // Only dismissing the ad lets home start and the splash finish.
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(MainActivity.class));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void anAppOpenAdThatFailsToShowFallsBackToHome() {
        // Runs pending startup work before the cached ad is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // an ad shows once: the cached one, shown elsewhere, refuses to show on the splash
        PhotoApp.getAdPrefetcher().getAppOpenAd().show(Robolectric.setupActivity(Activity.class),
                new FullScreenContentCallback() { });
        // This splash finds the cached ad already shown elsewhere.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // home opens as soon as the ad fragment is up, not after its own 11 s timeout
        for (int s = 0; s < 12 && !splash.get().isFinishing() && !(splash.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof AdPresentationFragment); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotNull(started(MainActivity.class));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aSplashStillInTheBackgroundRoutesWhenItComesToFront() {
        // Not a first launch, and one hour into the 20 h window.
        prefs().edit().putBoolean("first_launch", false)
                .putLong("time_launch", System.currentTimeMillis() - HOUR).apply();
        // started behind another app: the config answer and the fallback come before any resume
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        // 12 s pass with the splash only created and started, past the 11 s fallback, yet no home
        // may start before resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(started(MainActivity.class));

        // Resuming brings the splash to the front, and it routes on the next idle.
        splash.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void aPurchaseFromBillingOpensHome() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pushing a purchase into billing's LiveData routes the splash to home at once, finishes
        // it and stores pe_lifetime as true.
        ShellTests.setPurchases(Collections.singletonList(ShellTests.purchase()));

        assertNotNull(started(MainActivity.class));
        assertTrue(splash.get().isFinishing());
        assertTrue(prefs().getBoolean("pe_lifetime", false));
    }

    @Test
    public void laterLaunchesSkipTheAdWhileTheWindowIsOpenOrARatingIsDue() {
        prefs().edit().putBoolean("first_launch", false)
                .putLong("time_launch", System.currentTimeMillis() - HOUR).apply();
        launch();
        assertNotNull(started(MainActivity.class));
        assertNull(ShadowDialog.getLatestDialog());

        // 21 h is past the window, but rate_count_main 7 is a count at which home asks for a
        // rating, so the ad is still skipped.
        prefs().edit().putLong("time_launch", System.currentTimeMillis() - 21 * HOUR)
                .putInt("rate_count_main", 7).apply();
        launch();
        assertNotNull(started(MainActivity.class));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppComesBackAfterTheWindow() {
        prefs().edit().putLong("time_launch", System.currentTimeMillis() - 21 * HOUR).apply();
        // the observer as PhotoApp puts it on the process lifecycle (a fresh one: Robolectric keeps
        // ProcessLifecycleOwner, and the earlier tests' apps on it, for the whole run)
        LifecycleOwner app = () -> null;
        LifecycleRegistry process = new LifecycleRegistry(app);
        // Added before ON_CREATE, so the observer sees creation and then start, as it would on the
        // process lifecycle.
        process.addObserver(new FitPixLifeCycleObserver(PhotoApp.getPhotoApp()));
        process.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        // ON_START is the app coming to the front. Past the window, the observer starts the splash
        // with launch_main set and sets isShowingAd.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);

        assertTrue(started(SplashActivity.class).getBooleanExtra("launch_main", false));
        assertTrue(PhotoApp.isShowingAd);
        // LifecycleRegistry keeps its owner only through a weak reference. Using app here keeps
        // the owner reachable until the events above have been handled.
        assertNotNull(app);
    }

    @Test
    public void theFreeWindowRules() {
        PhotoApp app = PhotoApp.getPhotoApp();
        long now = System.currentTimeMillis();
        // With no time_launch stored, the window counts as run out.
        assertTrue("never launched", app.isTimeRunOut());

        prefs().edit().putLong("time_launch", now - 19 * HOUR).apply();
        // 19 h in, the window is still open.
        assertFalse("within 20 h", app.isTimeRunOut());

        prefs().edit().putLong("time_launch", now - 20 * HOUR).apply();
        // At 20 h or more, the window has run out.
        assertTrue("20 h on", app.isTimeRunOut());

        prefs().edit().putLong("time_out", now - 9 * 60_000L).apply();
        // A time_out from 9 min ago reopens the window for 10 min from that failure.
        assertFalse("an ad load failed under 10 min ago", app.isTimeRunOut());

        prefs().edit().putLong("time_out", now - 11 * 60_000L).apply();
        // A time_out from 11 min ago no longer reopens it.
        assertTrue(app.isTimeRunOut());

        prefs().edit().putBoolean("pe_lifetime", true).apply();
        // pe_lifetime makes isTimeRunOut false even with the window and time_out both past.
        assertFalse("premium", app.isTimeRunOut());
    }

    @Test
    public void aFailedAppOpenAdLoadOpensTheWindowForTenMinutes() {
        // no network: the app-open ad fails to load, and its failure time is where isTimeRunOut reads it
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the cached ad, so fetchAd starts a new load.
        PhotoApp.getAdPrefetcher().popAppOpenAd();
        // With no active network, the load fails.
        shadowOf(ShellTests.app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        PhotoApp.getAdPrefetcher().fetchAd(ShellTests.app());
        shadowOf(Looper.getMainLooper()).idle();

        // time_out holds the failure time in milliseconds, within 5 s of now.
        assertEquals(System.currentTimeMillis(), prefs().getLong("time_out", 0), 5_000);
        assertFalse(PhotoApp.getPhotoApp().isTimeRunOut());
    }
}
