package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x MobileAds. There are no mediation adapters here: the
 * only one reported is the placeholder SDK itself (internal.PlaceholderAd), ready once the main
 * thread runs the completion, with the time that took.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            final int latency = (int) (SystemClock.uptimeMillis() - start);
            AdapterStatus status = new AdapterStatus() {
                @Override
                public String getDescription() {
                    return "Placeholder ads, no ad server";
                }

                @Override
                public int getLatency() {
                    return latency;
                }
            };
            Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), status);
            listener.onInitializationComplete(() -> map);
        });
    }
}
