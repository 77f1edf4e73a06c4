package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's Tracker. No analytics server exists here: a hit, stamped with
 * the tracking id, is written to the log (tag "GAv4"). With exception reporting on, an uncaught
 * exception is sent as a fatal exception hit before the previous handler runs.
 */
public class Tracker {
    private final String trackingId;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        Log.v("GAv4", "Hit: " + hit);
    }

    public void enableExceptionReporting(boolean enable) {
        if (enable && !exceptionReporting) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "exception");
                hit.put("&exd", error + " (@" + thread.getName() + ")");
                hit.put("&exf", "1");
                send(hit);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
        exceptionReporting = enable;
    }

    /** No advertising id exists here, so no hit carries one. */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }
}
