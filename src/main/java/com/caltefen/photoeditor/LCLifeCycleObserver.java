/*
 * Lifecycle observer built with the application context, which it casts to PhotoEditorApp. On
 * ON_START it calls mayShowAd(false) when the app reports that its time has run out. showAd reads
 * "firstLuanch" and "time_launch" from the app's preferences. It returns early when a launch time
 * is stored and the hour part of the gap is at most 20.
 */
package com.caltefen.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Date;

class LCLifeCycleObserver implements LifecycleObserver {

    private final Context appContext;

    public LCLifeCycleObserver(Context appContext) {
        this.appContext = appContext;
    }

    private void showAd() {
        // The cast needs the context to be the PhotoEditorApp instance, or a ClassCastException is
        // thrown.
        PhotoEditorApp photoEditorApp = (PhotoEditorApp)appContext;
        SharedPreferences myPrefference = appContext.getSharedPreferences(appContext.getString(R.string.app_name), 0);
        Boolean firstTime = myPrefference.getBoolean("firstLuanch", true);
        long timeOfRecentLaunch = -1;
        if (!firstTime) {
            timeOfRecentLaunch = myPrefference.getLong("time_launch", -1);
            Date currentDate = new Date(System.currentTimeMillis());
            // With no stored time the gap is measured against now, so it is 0.
            Date prevDate = timeOfRecentLaunch != -1 ? new Date(timeOfRecentLaunch) : currentDate;

            // Get msec from each, and subtract.
            long seconds = currentDate.getTime() - prevDate.getTime();
            long diffMinutes = seconds / (60 * 1000) % 60;
            // The hours are taken modulo 24. For example, a 10 h gap gives 10 ≤ 20 and returns
            // early, while a 21 h gap goes on to mayShowAd.
            long diffHours = seconds / (60 * 60 * 1000) % 24;
            if(timeOfRecentLaunch != -1 && diffHours <= 20)
                return;
            firstTime = false;
        }
        photoEditorApp.mayShowAd((Boolean)firstTime);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        PhotoEditorApp photoEditorApp = (PhotoEditorApp)appContext;
        SharedPreferences myPrefference = appContext.getSharedPreferences(appContext.getString(R.string.app_name), 0);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        Log.d("AdPrefetcher", "ON_START");
        PhotoEditorApp photoEditorApp = (PhotoEditorApp)appContext;
        // Passes false, the same argument showAd uses after a non-first launch.
        if (photoEditorApp.isTimeRunOut())
            photoEditorApp.mayShowAd(false);
    }
}
