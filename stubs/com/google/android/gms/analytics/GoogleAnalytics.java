package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics (its classes are not served; no analytics
 * server exists here). It keeps the app's trackers; an activity start sends a screen view through
 * each tracker that tracks activities automatically.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getCanonicalName());
                tracker.send(hit);
            }
        }
    }

    /** A screen view has no end in v4: nothing is sent when the activity stops. */
    public void reportActivityStop(Activity activity) {
    }
}
