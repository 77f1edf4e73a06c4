/*
 * Keeps one interstitial ad loaded and shows it on request. The constructor starts a load. Each
 * failure schedules a retry on a shared single-thread scheduler with a growing, jittered delay,
 * and the retry posts a message so that load() runs on the main thread. A successful load resets
 * the delay. show() either shows the loaded ad or records the time, so that a load finishing
 * within 2 seconds shows it. The listener and callback hold the worker only weakly, so pending
 * retries and SDK callbacks become no-ops once it is collected.
 */
package com.caltefen.photoeditor.adv;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

public final class InterstitialWorker
{
    /**
     * Each failure multiplies the delay by this factor before jitter, so two failures roughly
     * double it (1.4142135² ≈ 2).
     */
    private static final float ATTEMPTS_DELAY_FACTOR = 1.4142135f;
    /**
     * The cap is applied before jitter, so a real delay can end up slightly above 3 minutes.
     */
    private static final long ATTEMPTS_MAX_DELAY = 3 * 60L * 1000L; // 3 minutes
    private static final long ATTEMPTS_MIN_DELAY = 200L; // 200 milliseconds

    /**
     * Jitter is Gaussian with a standard deviation of 10% of the delay. For example, a draw of 0.5
     * scales the delay by 1.05.
     */
    private static final float ATTEMPTS_DELAY_JITTER = 0.1f;

    private static final boolean LOG_DEBUG = false;
    private static final String TAG = InterstitialWorker.class.getSimpleName();

    private static final Locale LOG_LOCALE = Locale.ENGLISH;

    private final InterstitialAd mInterstitialAd;

    private final AdListener mAdListener = new AdListener(this);

    /**
     * Static, so every instance shares one scheduler thread; it only ever posts load messages back
     * to the main thread.
     */
    private static final ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private final Callback mCallback = new Callback(this);
    private final Handler mHandler;
    /**
     * The pending retry, kept so updateRandomizer can cancel it.
     */
    private ScheduledFuture<?> mScheduledTask = null;

    private final String mDeviceId;

    /**
     * When false, load() does nothing and show() does not show.
     */
    private boolean mAllowed = true;

    private Runnable afterShowRunable = null;

    private Runnable onFailedRunable = null;

    private Random mRandon = new Random(System.currentTimeMillis());

    /**
     * Starts at 200 ms and is reset there by updateRandomizer. It keeps the jittered value, so
     * growth compounds on it.
     */
    private long mRequeryDelay = ATTEMPTS_MIN_DELAY;

    /**
     * Holds NO_SHOW when no show is pending. Because now - (-1) is never below 2000, onAdLoaded
     * then never shows.
     */
    private static final int NO_SHOW = -1;
    private static final int SHOW_BY_ON_LOAD_TIMEOUT = 2 * 1000; // 2 seconds

    // We use onAdLoaded callback for implementing the delay for Show method. It uses SHOW_BY_ON_LOAD_TIMEOUT
    private long mShowByOnLoaded = NO_SHOW;

    /**
     * A null activity is rejected. The handler is bound to the main looper, so WHAT_LOAD messages
     * run load() there whichever thread sent them.
     */
    public InterstitialWorker(Activity activity, String adUnitId)
    {
        super();
        if (activity == null)
            throw new IllegalArgumentException();

        mHandler = new Handler(Looper.getMainLooper(), mCallback);

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(mAdListener);
        // Left null, so load() never adds a test device.
        mDeviceId = null;
        load();
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. Masking with 0xFF keeps
     * negative bytes in range, so -1 becomes "FF".
     */
    private static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ )
        {
            v = bytes[ j ] & 0xFF;
            hexChars[ j * 2 ] = hexArray[ v >>> 4 ];
            hexChars[ j * 2 + 1 ] = hexArray[ v & 0x0F ];
        }
        return new String(hexChars);
    }

    private static String errorCodeToString(final int errorCode)
    {
        switch (errorCode)
        {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            return "ERROR_CODE_INTERNAL_ERROR (0): Something happened internally; for instance, an invalid response was received from the ad server.";
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            return "ERROR_CODE_INVALID_REQUEST (1): The ad request was invalid; for instance, the ad unit ID was incorrect.";
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            return "ERROR_CODE_NETWORK_ERROR (2): The ad request was unsuccessful due to network connectivity.";
        case AdRequest.ERROR_CODE_NO_FILL:
            return "ERROR_CODE_NO_FILL (3): The ad request was successful, but no ad was returned due to lack of ad inventory.";
        default:
            return "Unknown error";
        }
    }

    /**
     * Skips the request when loading is disallowed, an ad is already loaded, or one is loading.
     * This keeps retries, show() and setAllowed from issuing duplicate requests.
     */
    private final void load()
    {
        if (mAllowed && !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())
        {
            final AdRequest.Builder builder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(mDeviceId))
                builder.addTestDevice(mDeviceId);
            mInterstitialAd.loadAd(builder.build());
        }
    }

    /**
     * Used by the scheduler thread, which must not call the ad SDK itself.
     */
    private final void loadOnMainThread()
    {
        Message.obtain(mHandler, Callback.WHAT_LOAD).sendToTarget();
    }

    private static String md5(String s)
    {
        if (TextUtils.isEmpty(s))
            throw new IllegalArgumentException();
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            return bytesToHex(md5.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts loading the next ad before running the after-show action.
     */
    private void onAdClosed()
    {
        load();

        if(afterShowRunable != null)
            afterShowRunable.run();
    }

    private void onAdFailedToLoad(final int errorCode)
    {
        Log.println(Log.VERBOSE, TAG, "onAdFailedToLoad (" + errorCodeToString(errorCode) + ")");

        // Trace from the start: 200 ms × 1.4142135 rounds to 283, stays under the 180000 ms cap,
        // and a jitter draw of 0.5 gives round(283 × 1.05) = 297.
        mRequeryDelay = Math.round(ATTEMPTS_DELAY_FACTOR * (float)mRequeryDelay);

        mRequeryDelay = Math.min(mRequeryDelay, ATTEMPTS_MAX_DELAY);

        double  randVal = mRandon.nextGaussian() * ATTEMPTS_DELAY_JITTER;
        randVal += 1.0;
        randVal *= (double)mRequeryDelay;
        long rv = Math.round(randVal);

        mRequeryDelay = rv;
        // When the delay ends, Callback.run posts WHAT_LOAD, and load() then runs on the main
        // thread.
        mScheduledTask = mScheduledExecutorService.schedule(mCallback, rv, TimeUnit.MILLISECONDS);

        if(onFailedRunable != null)
            onFailedRunable.run();
    }

    private void onAdLeftApplication()
    {
        Log.println(Log.VERBOSE, TAG, "onAdLeftApplication");
    }

    private void onAdLoaded()
    {
        Log.println(Log.VERBOSE, TAG, "onAdLoaded");

        // A successful load clears any pending retry and resets the backoff to 200 ms.
        updateRandomizer();

        // Shows the ad only if show() asked within the last 2 seconds. A request at t=10000 and a
        // load at t=11500 differ by 1500, so the ad is shown; a 2500 gap is not.
        if (System.currentTimeMillis() - mShowByOnLoaded < SHOW_BY_ON_LOAD_TIMEOUT)
        {
            show();
        }

        mShowByOnLoaded = NO_SHOW;
    }

    private void onAdOpened()
    {
        Log.println(Log.VERBOSE, TAG, "onAdOpened");
        // Nothing to do
    }

    /**
     * Cancels both the scheduled retry and any WHAT_LOAD already queued, reseeds the jitter source
     * and resets the delay to the minimum.
     */
    private final void updateRandomizer()
    {
        if (mScheduledTask != null)
        {
            mScheduledTask.cancel(true);
            mScheduledTask = null;
        }

        mHandler.removeMessages(Callback.WHAT_LOAD);

        mRandon.setSeed(System.currentTimeMillis());

        mRequeryDelay = ATTEMPTS_MIN_DELAY;
    }


    /**
     * True only when an ad is loaded and ready to show.
     */
    public boolean isGoing()
    {
        return mInterstitialAd != null ? mInterstitialAd.isLoaded() : false;
    }

    public void setAfterShowRunnable(Runnable runable)
    {
        afterShowRunable =  runable;
    }

    /**
     * Does nothing if the value is unchanged. Allowing starts a load; disallowing drops pending
     * retries and resets the backoff.
     */
    public final void setAllowed(boolean allow)
    {
        if (mAllowed == allow)
            return;

        mAllowed = allow;

        if (allow)
            load();
        else
            updateRandomizer();
    }

    public void setOnFaildRunnable(Runnable runable)
    {
        onFailedRunable =  runable;
    }


    /**
     * When no ad can be shown now, the request time is recorded for onAdLoaded. If nothing is
     * loading, the backoff is dropped and a load starts immediately instead of waiting for a
     * scheduled retry.
     */
    public final void show()
    {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && mAllowed)
        {
            mInterstitialAd.show();
            Log.d(TAG, "Ad Id: " + mInterstitialAd.getAdUnitId());
        }
        else
        {
            mShowByOnLoaded = System.currentTimeMillis();

            if (!mInterstitialAd.isLoading())
            {
                updateRandomizer();
                load();
            }
        }

    }

    /**
     * Forwards each SDK callback to the worker if it still exists, and otherwise ignores it.
     */
    private static final class AdListener extends com.google.android.gms.ads.AdListener
    {
        private final WeakReference<InterstitialWorker> mInterstitialWorker;

        AdListener(final InterstitialWorker interstitialWorker)
        {
            super();
            mInterstitialWorker = new WeakReference<InterstitialWorker>(interstitialWorker);
        }

        @Override
        public final void onAdClosed()
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;
            interstitialWorker.onAdClosed();
        }

        @Override
        public final void onAdFailedToLoad(int errorCode)
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;
            interstitialWorker.onAdFailedToLoad(errorCode);
        }

        @Override
        public final void onAdLeftApplication()
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;
            interstitialWorker.onAdLeftApplication();
        }

        @Override
        public final void onAdLoaded()
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;
            interstitialWorker.onAdLoaded();
        }

        @Override
        public final void onAdOpened()
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;
            interstitialWorker.onAdOpened();
        }
    }

    /**
     * Serves as the scheduler's Runnable and as the main-thread handler's callback. run() on the
     * scheduler thread posts WHAT_LOAD, and handleMessage then calls load() on the main thread.
     */
    private static final class Callback implements Handler.Callback, Runnable
    {
        static final int WHAT_LOAD = 0;

        private final WeakReference<InterstitialWorker> mInterstitialWorker;

        Callback(final InterstitialWorker interstitialWorker)
        {
            super();
            mInterstitialWorker = new WeakReference<InterstitialWorker>(interstitialWorker);
        }

        public final boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case WHAT_LOAD: {
                final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
                if (interstitialWorker == null)
                    return false;
                interstitialWorker.load();
                return true;
            }
            default:
                // Returning false leaves unknown messages to the Handler's own handling.
                return false;
            }
        }

        public final void run()
        {
            final InterstitialWorker interstitialWorker = mInterstitialWorker.get();
            if (interstitialWorker == null)
                return;

            interstitialWorker.loadOnMainThread();
        }
    }

}
