/*
 * Listens for a lifecycle's ON_START and, when the application reports that its time has run out,
 * asks it to show an ad.
 */
package com.caltefen.photoeditor.util;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.caltefen.photoeditor.PhotoApp;

public class FitPixLifeCycleObserver implements LifecycleObserver {

    private final Context appContext;

    public FitPixLifeCycleObserver(Context context) {
        appContext = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d("AdPrefetcher", "ON_START");
        // The constructor's context must be the PhotoApp application object; any other context
        // makes this cast throw ClassCastException on start.
        PhotoApp photoApp = (PhotoApp)appContext;
        if (photoApp.isTimeRunOut()) {
            photoApp.mayShowAd(true);
        }
    }
}
