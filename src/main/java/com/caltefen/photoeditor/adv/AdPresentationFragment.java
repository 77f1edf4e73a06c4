/*
 * Shows a prefetched app-open ad, then hands off to the main activity, waiting up to 11 seconds
 * for an ad to appear. onViewCreated tries showAD and starts a timeout. When no ad is cached, the
 * fragment registers with the app's ad prefetcher, whose onAdLoaded call retries showAD. Ad
 * dismissal, a timeout with no ad, and onAdFaild each start MainActivity when launchMain is set
 * and finish the host activity. Launch and timeout times are recorded in the preferences file
 * named after the app, and onDestroy cancels the timeout and unregisters the listener.
 */
package com.caltefen.photoeditor.adv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltefen.billinglib.LoadingLog;
import com.caltefen.photoeditor.AdLoaderListener;
import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.PhotoEditorApp;
import com.caltefen.photoeditor.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdPresentationFragment extends Fragment implements AdLoaderListener {
    private static final String TAG = "AdPresentationActivity";
    private static final int TIMEOUT_MILLISECONDS = 11000;

    public static final String MA_LAUNCH_FLAG = "launch_main";
    public static final String TIME_LAUNCH_FLAG = "time_launch";
    public static final String LOADING_TIME_OUT_FLAG = "time_out";

    /**
     * True when no arguments are given. When arguments exist but lack MA_LAUNCH_FLAG, it becomes
     * false.
     */
    private Boolean launchMain = true;
    private FrameLayout adFrame;
    /**
     * Set once an ad has been shown or a load was reported. The timeout reads it to choose between
     * recording a launch and giving up.
     */
    private Boolean adloaded = false;

    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "AdPresentationActivity.onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchMain = getArguments().getBoolean(MA_LAUNCH_FLAG, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        showAD();
        // The timeout starts after showAD, so it also fires when an ad is already on screen. In
        // that case it only records the launch time.
        handler.postDelayed(() -> {
            onAdTimeout();
        }, TIMEOUT_MILLISECONDS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_presentation_layout, container, false);
        LoadingLog.logMsg("AdFragment::onCreateView()");
        adFrame = view.findViewById(R.id.ad_frame);
        return view;
    }

    @Override
    public void onDestroy() {
        adFrame = null;
        Log.d(TAG, "AdPresentationActivity.onDestroy");
        // Dropping pending callbacks and the prefetcher listener keeps the timeout and a late load
        // from reaching this fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        PhotoEditorApp.getAdPrefetcher().setAdLoaderListener(null);
        super.onDestroy();
    }

    private void onAdTimeout() {
        LoadingLog.logMsg("handler.postDelayed()");
        if (!adloaded) {
            LoadingLog.logMsg("handler.postDelayed()::!adloaded");
            // Stores the timeout moment in epoch milliseconds, then falls back as if the ad had
            // failed.
            SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putLong(LOADING_TIME_OUT_FLAG, new Date(System.currentTimeMillis()).getTime());
            editor.apply();
            onAdFaild();
        } else {
            LoadingLog.logMsg("handler.postDelayed()::adloaded");
            SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putLong(TIME_LAUNCH_FLAG, new Date(System.currentTimeMillis()).getTime());
            editor.apply();
        }
    }

    private void showAD() {
        // A cached ad is shown now; otherwise this fragment waits for the prefetcher to call
        // onAdLoaded.
        final AppOpenAd openAd = PhotoEditorApp.getAdPrefetcher().popAppOpenAd();
        if (openAd != null) {
            try {
                // Casts the frame's first child to RelativeLayout and clears it. A wrong type or a
                // failed show lands in the catch, which leaves adloaded false, so the timeout
                // later falls back.
                RelativeLayout adView = (RelativeLayout) adFrame.getChildAt(0);
                adView.removeAllViewsInLayout();

                LoadingLog.logMsg("AdFragment::onCreateView() adView.setAppOpenAd(openAd);");
                openAd.show(getActivity(), fullScreenContentCallback);
            } catch (Exception e) {
                LoadingLog.logMsg("AdFragment::onCreateView() openAd exception");
                e.printStackTrace();
                adloaded = false;
            }
        } else {
            PhotoEditorApp.getAdPrefetcher().setAdLoaderListener(this);
        }
    }

    /**
     * Its methods run after show, possibly once the fragment has lost its context, hence the null
     * checks.
     */
    FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    PhotoEditorApp.isShowingAd = false;
                    LoadingLog.logMsg("onAppOpenAdClosed");
                    // MainActivity starts only when launchMain is set and a context is still
                    // available. The host activity is finished either way.
                    Context context = getContext();
                    if (launchMain && context != null) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Marks the ad as shown, both for the rest of the app and for the timeout
                    // check.
                    PhotoEditorApp.isShowingAd = true;
                    adloaded = true;
                    LoadingLog.logMsg("onAdShowedFullScreenContent()");
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    editor.putLong(TIME_LAUNCH_FLAG, new Date(System.currentTimeMillis()).getTime());
                    // -1 overwrites any timeout time recorded on an earlier launch.
                    editor.putLong(LOADING_TIME_OUT_FLAG, -1);
                    LoadingLog.logMsg("onAdShowedFullScreenContent() wrote time");
                    editor.apply();
                    if (launchMain) {
                        LoadingLog.logMsg(" presentationCallback");
                        // This second apply persists the flag; the first has already queued the
                        // two times.
                        editor.putBoolean("firstLuanch", false);
                        editor.apply();
                    }
                }
            };

    @Override
    public void onAdFaild() {
        LoadingLog.logMsg("AdPresentationFragment::onAdFaild()");
        Context context = getContext();
        // A detached fragment has no context, and returning here also avoids the getActivity call
        // below.
        if (context == null) {
            LoadingLog.logMsg("AdPresentationFragment::context null case case");
            return;
        }
        PhotoEditorApp.isShowingAd = false;
        SharedPreferences settings = getContext().getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (launchMain) {
            LoadingLog.logMsg("AdPresentationFragment::launchMain case");
            editor.putBoolean("firstLuanch", false);
            editor.apply();

            Intent intent = new Intent(context, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        LoadingLog.logMsg("AdPresentationFragment::onAdFaild() before finish");
        // Finishes the host whether or not MainActivity was started.
        getActivity().finish();
    }

    @Override
    public void onAdLoaded() {
        try {
            // Set before showAD so that a timeout firing next does not give up. If the show then
            // throws, showAD resets it to false.
            adloaded = true;
            showAD();
        } catch (Exception e) {
            e.printStackTrace();
            onAdFaild();
        }
    }
}
