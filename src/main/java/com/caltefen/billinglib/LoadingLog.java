package com.caltefen.billinglib;

import android.util.Log;

/**
 * Log of the app-open ad loading steps.
 */
public final class LoadingLog {
    private static final String TAG = "LoadingLog";

    private LoadingLog() {
    }

    public static void logMsg(String msg) {
        Log.d(TAG, msg);
    }
}
