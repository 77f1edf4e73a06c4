/*
 * Loads and shows one interstitial ad for an activity, retrying failed loads after growing,
 * randomly jittered delays. Ad SDK events reach the worker through AdListener. A failed load
 * schedules Callback on a shared single-thread executor, and Callback posts a load message to a
 * main-looper Handler so loadAd runs on the main thread. show() either displays a loaded ad or
 * records the request time, so that a load finishing within two seconds shows the ad then.
 * setAllowed gates loading and showing, and two optional runnables run after each close and after
 * each failed load.
 */
package com.ads.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class InterstitialWorker {
    private static final String TAG = InterstitialWorker.class.getSimpleName();
    private static final boolean LOG_DEBUG = false;
    /**
     * Sentinel for mShowByOnLoaded: the current time minus -1 is far above
     * SHOW_BY_ON_LOAD_TIMEOUT, so onAdLoaded never auto-shows while no show request is pending.
     */
    private static final int NO_SHOW = -1;
    /**
     * Window in milliseconds after an unsatisfied show() call during which a finished load
     * displays the ad automatically.
     */
    private static final int SHOW_BY_ON_LOAD_TIMEOUT = 2000;

    /**
     * Starting retry delay in milliseconds, restored by updateRandomizer; the 180000 ms cap below
     * is applied before jitter is multiplied in.
     */
    private static final long ATTEMPTS_MIN_DELAY = 200;
    private static final long ATTEMPTS_MAX_DELAY = 180000;
    // sqrt(2)
    private static final float ATTEMPTS_DELAY_FACTOR = 1.41421356237309504880f;
    /**
     * Standard deviation of the Gaussian multiplier centred on 1.0, so a delay typically moves by
     * about ten percent either way.
     */
    private static final float ATTEMPTS_DELAY_JITTER = 0.1f;

    private static final Locale LOG_LOCALE = Locale.ENGLISH;
    @NonNull
    private static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR (0): "
                        + "Something happened internally; for instance, an invalid response was received from the ad server.";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST (1): "
                        + "The ad request was invalid; for instance, the ad unit ID was incorrect.";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR (2): "
                        + "The ad request was unsuccessful due to network connectivity.";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "ERROR_CODE_NO_FILL (3): The ad request was successful, but no ad was returned due to lack of ad inventory.";
            default:
                return "Unknown error";
        }

    }

    @Nullable
    private static String md5(final String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException();
        }
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());

            return bytesToHex(md.digest());
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    @NonNull
    private static String bytesToHex(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Forwards SDK callbacks through a weak reference, so events that arrive after the worker has
     * been collected are silently dropped.
     */
    private static final class AdListener extends com.google.android.gms.ads.AdListener {
        private final WeakReference<InterstitialWorker> mInterstitialWorker;

        AdListener(@NonNull final InterstitialWorker interstitialWorker) {
            super();
            mInterstitialWorker = new WeakReference<InterstitialWorker>(interstitialWorker);
        }

        @Override
        public final void onAdFailedToLoad(final int errorCode) {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }
            interstitialWorker.onAdFailedToLoad(errorCode);
        }

        @Override
        public final void onAdLoaded() {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }
            interstitialWorker.onAdLoaded();
        }

        @Override
        public final void onAdOpened() {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }
            interstitialWorker.onAdOpened();
        }

        @Override
        public final void onAdLeftApplication() {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }
            interstitialWorker.onAdLeftApplication();
        }

        @Override
        public final void onAdClosed() {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }
            interstitialWorker.onAdClosed();
        }
    }

    private final InterstitialAd mInterstitialAd;
    private final String mDeviceId;
    private final AdListener mAdListener = new AdListener(this);
    /**
     * Static, so every worker shares this single scheduler thread for its retries.
     */
    private static final ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Serves as both the Runnable scheduled on the executor and the Handler.Callback for WHAT_LOAD
     * messages.
     */
    private final Callback mCallback = new Callback(this);
    private final Handler mHandler;
    private Random mRandon = new Random(System.currentTimeMillis());
    /**
     * Current backoff base in milliseconds; it grows on each failure and is reset by
     * updateRandomizer.
     */
    private long mRequeryDelay = ATTEMPTS_MIN_DELAY;
    /**
     * Time of the last show() call that found no loaded ad, or NO_SHOW.
     */
    private long mShowByOnLoaded = NO_SHOW;
    @Nullable
    private ScheduledFuture<?> mScheduledTask = null;
    private boolean mAllowed = true;
    private Runnable afterShowRunable = null;
    private Runnable onFailedRunable = null;

    public InterstitialWorker(@NonNull final Activity activity, final String id) {
        super();

        if (activity == null) {
            throw new IllegalArgumentException();
        }
        // Bound to the main looper, so load messages posted from the executor thread run on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.setAdListener(mAdListener);
        // With deviceId null here, mDeviceId is null and load adds no test device.
        final String deviceId = null;
        mDeviceId = (!TextUtils.isEmpty(deviceId)) ? deviceId.toUpperCase(Locale.ENGLISH) : null;
        load();
    }

    private final void load() {
        // Skips the request when disallowed or when an ad is already loaded or loading, so
        // repeated calls never stack requests.
        if (mAllowed && !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(mDeviceId)) {
                adRequestBuilder.addTestDevice(mDeviceId);
            }
            mInterstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    private final void loadOnMainThread() {
        // Called from the executor thread; the message moves the actual load onto the main looper.
        Message.obtain(mHandler, Callback.WHAT_LOAD).sendToTarget();
    }

    /**
     * Drops any pending retry, both the scheduled task and an already queued message, then reseeds
     * the randomizer and restarts backoff from the minimum.
     */
    private final void updateRandomizer() {
        if (mScheduledTask != null) {
            mScheduledTask.cancel(true);
            mScheduledTask = null;
        }
        mHandler.removeMessages(Callback.WHAT_LOAD);

        mRandon.setSeed(System.currentTimeMillis());
        mRequeryDelay = ATTEMPTS_MIN_DELAY;
    }

    private void onAdClosed() {
        load();
        if(afterShowRunable!=null) afterShowRunable.run();
    }

    private void onAdFailedToLoad(int errorCode) {
        Log.println(Log.VERBOSE, TAG, "onAdFailedToLoad (" + errorCodeToString(errorCode) + ")");
        // Example: from a 200 ms base, round(200 × 1.414) = 283, and a Gaussian draw of 0.5 gives
        // round(283 × 1.05) = 297. That jittered 297 becomes the base for the next failure.
        mRequeryDelay =
                Math.min(Math.round(mRequeryDelay * ATTEMPTS_DELAY_FACTOR), ATTEMPTS_MAX_DELAY);
        // The jittered delay becomes the base for the next attempt
        long delay = mRequeryDelay = Math.round(mRequeryDelay * (mRandon.nextGaussian() * ATTEMPTS_DELAY_JITTER + 1.0));
        // Replaces any earlier handle; the task calls Callback.run on the executor thread after
        // the delay.
        mScheduledTask = mScheduledExecutorService.schedule(mCallback, delay, TimeUnit.MILLISECONDS);
        if(onFailedRunable!=null)onFailedRunable.run();
    }

    private void onAdLeftApplication() {
        Log.println(Log.VERBOSE, TAG, "onAdLeftApplication");
    }

    private void onAdOpened() {
        Log.println(Log.VERBOSE, TAG, "onAdOpened");
    }

    private void onAdLoaded() {
        Log.println(Log.VERBOSE, TAG, "onAdLoaded");
        updateRandomizer();

        // Example: show() failed at t=1000 and the load finishes at t=2500; 1500 < 2000, so the ad
        // is shown now.
        if ((System.currentTimeMillis() - mShowByOnLoaded) < SHOW_BY_ON_LOAD_TIMEOUT) {
            show();
        }
        // Cleared so later loads, including the one after a close, do not auto-show.
        mShowByOnLoaded = NO_SHOW;
    }

    public final void show() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && mAllowed) {
            mInterstitialAd.show();
            Log.d(TAG, "Ad Id: " +mInterstitialAd.getAdUnitId());
        } else {
            // The request time is recorded even when disallowed, but load itself checks mAllowed.
            // Resetting backoff first makes the reload start at once instead of waiting on a
            // pending retry.
            mShowByOnLoaded = System.currentTimeMillis();
            if (!mInterstitialAd.isLoading()) {
                updateRandomizer();
                load();
            }
        }
    }

    /**
     * True whenever an ad is loaded, whatever mAllowed is.
     */
    public boolean isGoing() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Setting the same value does nothing. Enabling starts a load; disabling cancels pending
     * retries and resets backoff, but does not stop a load already in progress.
     */
    public final void setAllowed(boolean allowed) {
        if (mAllowed == allowed) {
            return;
        }
        mAllowed = allowed;
        if (mAllowed) {
            load();
        } else {
            updateRandomizer();
        }
    }

    private static final class Callback implements Handler.Callback, Runnable {
        static final int WHAT_LOAD = 0;

        private final WeakReference<InterstitialWorker> mInterstitialWorker;

        Callback(@NonNull final InterstitialWorker interstitialWorker) {
            super();
            mInterstitialWorker = new WeakReference<InterstitialWorker>(interstitialWorker);
        }

        @Override
        public final boolean handleMessage(@NonNull final Message msg) {
            if (msg.what != WHAT_LOAD) {
                return false;
            }

            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return false;
            }

            interstitialWorker.load();

            return true;
        }

        @Override
        public final void run() {
            // Runs on the executor thread and only posts a message; it never calls load directly.
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null) {
                return;
            }

            interstitialWorker.loadOnMainThread();
        }
    }

    /**
     * Runs after each close, once the next load has been requested.
     */
    public void setAfterShowRunnable(Runnable r){
        afterShowRunable = r;
    }

    /**
     * Runs after each failed load, once the retry has been scheduled.
     */
    public void setOnFaildRunnable(Runnable r){
        onFailedRunable =r;
    }

}
