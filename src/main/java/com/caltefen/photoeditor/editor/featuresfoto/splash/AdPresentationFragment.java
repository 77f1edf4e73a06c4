/*
 * Shows a prefetched app-open ad full screen, then may open the main activity and finishes its
 * host activity. On view creation showAD takes the ad from the shared prefetcher. If none is
 * ready, the fragment registers as the prefetcher's listener, and onAdLoaded retries the show. An
 * 11-second timer gives up when no ad has loaded, records a timeout time and takes the failure
 * exit. The ad callbacks record the launch time when the ad is shown, and dismissal or a show
 * failure leads to the same exit; the launch_main argument decides whether the main activity is
 * started.
 */
package com.caltefen.photoeditor.editor.featuresfoto.splash;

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

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.PhotoApp;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.main.activity.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdPresentationFragment extends Fragment implements AdLoaderListener{

    private static final String TAG = "AdPresentationActivity";
    public static final String TIME_LAUNCH_FLAG = "time_launch";
    public static final String MA_LAUNCH_FLAG = "launch_main";
    public static final String LOADING_TIME_OUT_FLAG = "time_out";
    private FrameLayout adFrame;
    private static final int TIMEOUT_MILLISECONDS = 11000;

    // When set, the main activity is started once the ad is dismissed or fails
    private Boolean launchMain = true;
    /**
     * Read by the timeout to choose between giving up and recording a launch.
     */
    private Boolean adloaded = false;
    /**
     * A no-arg Handler binds to the creating thread's looper, so the timeout runs on the main
     * thread; onDestroy cancels it.
     */
    private final Handler handler = new Handler();

    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            PhotoApp.isShowingAd = false;
            Log.d(TAG, "onAppOpenAdClosed");
            Context context = getContext();
            // Context is null once the fragment is detached; then only the finish below runs.
            if(launchMain && context != null) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            if(getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
           PhotoApp.isShowingAd = true;
           // A shown ad counts as loaded, so the pending timeout doesn't open home under it.
           adloaded = true;

            Log.d(TAG, "onAdShowedFullScreenContent()");
            Context context = getContext();
            if(context == null){
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.app_name), Context.MODE_PRIVATE);

            SharedPreferences.Editor dateEditor = prefs.edit();
            dateEditor.putLong(TIME_LAUNCH_FLAG, new Date(System.currentTimeMillis()).getTime());
            // Overwrites any failure time stored under time_out by the prefetcher or by the
            // timeout.
            dateEditor.putLong(LOADING_TIME_OUT_FLAG, -1);
            Log.d(TAG, "onAdShowedFullScreenContent() wrote time");
            dateEditor.apply();

            if(launchMain){
                Log.d(TAG, " presentationCallback");
                Boolean firstLaunch = false;
                SharedPreferences.Editor editor = prefs.edit();
                // Writes false under the "firstLuanch" key, the same write onAdFailed makes before
                // launching main.
                editor.putBoolean("firstLuanch", firstLaunch);
                editor.apply();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            onAdFailed();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "AdPresentationActivity.onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Once arguments exist, a missing launch_main key means false, not the field's default
            // of true.
            launchMain = getArguments().getBoolean(MA_LAUNCH_FLAG, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ad_presentation_layout, container, false);
        Log.d(TAG, "AdFragment::onCreateView()");
        adFrame = root.findViewById(R.id.ad_frame);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shows at once if an ad is waiting; otherwise registers for onAdLoaded.
        showAD();
        // After the timeout, give up if no ad has loaded and record the timeout;
        // otherwise record the launch time
        handler.postDelayed(() -> {
            Log.d(TAG, "handler.postDelayed()");
            if (!adloaded) {
                // Unregisters first so a load that finishes after the timeout cannot call back
                // into this fragment.
                PhotoApp.getAdPrefetcher().setAdLoaderListener(null);
                Log.d(TAG, "handler.postDelayed()::!adloaded");

                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.app_name),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor dateEditor = prefs.edit();
                dateEditor.putLong(LOADING_TIME_OUT_FLAG, new Date(System.currentTimeMillis()).getTime());
                dateEditor.apply();
                onAdFailed();
            } else {
                Log.d(TAG, "handler.postDelayed()::adloaded");
                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.app_name),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor dateEditor = prefs.edit();
                // Reached when onAdLoaded or a shown ad set adloaded; records the launch time.
                dateEditor.putLong(TIME_LAUNCH_FLAG, new Date(System.currentTimeMillis()).getTime());
                dateEditor.apply();
            }
        }, TIMEOUT_MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        adFrame = null;
        Log.d(TAG, "AdPresentationActivity.onDestroy");
        // Cancels the pending timeout so it cannot run against a detached fragment with a null
        // context.
        handler.removeCallbacksAndMessages(null);
        // Stops the prefetcher from calling back into a destroyed fragment.
        PhotoApp.getAdPrefetcher().setAdLoaderListener(null);
        super.onDestroy();
    }

    @Override
    public void onAdLoaded() {
        try{
            // Set before showAD so the timeout won't give up while the show is pending; showAD
            // resets it if show throws.
            adloaded = true;
            showAD();
        }catch (Exception e){
            e.printStackTrace();
            // Any exception that escapes showAD takes the failure exit.
            onAdFailed();
        }
    }

    @Override
    public void onAdFailed() {
        Log.d(TAG, "AdPresentationFragment::onAdFaild()");
        Context context = getContext();
        // With the fragment detached there is nothing to launch from, so it returns without
        // finishing the host.
        if(context == null){
            Log.d(TAG, "AdPresentationFragment::context null case case");
            return;
        }

        // Clears the flag in case a show began before failing.
        PhotoApp.isShowingAd = false;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Only the launch-main case writes the firstLuanch flag and starts MainActivity; the host
        // activity is finished either way.
        if (launchMain) {
            Log.d(TAG, "AdPresentationFragment::launchMain case");
            Boolean firstLaunch = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstLuanch", firstLaunch);
            editor.apply();

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        Log.d(TAG, "AdPresentationFragment::onAdFaild() before finish");
        getActivity().finish();
    }

    private void showAD(){
        // Pop, not peek: the ad leaves the prefetcher whether or not show succeeds.
        AppOpenAd openAd = PhotoApp.getAdPrefetcher().popAppOpenAd();
        if (openAd != null) {
            try{
                // Expects the frame's first child to be a RelativeLayout; another type, or no
                // child, throws into the catch.
                RelativeLayout tempView = (RelativeLayout) adFrame.getChildAt(0);
                tempView.removeAllViewsInLayout();

                Log.d(TAG, "AdFragment::onCreateView() adView.setAppOpenAd(openAd);");
                openAd.show(getActivity(), fullScreenContentCallback);
            }catch (Exception exception){
                Log.d(TAG, "AdFragment::onCreateView() openAd exception");
                exception.printStackTrace();
                // With adloaded false, the timeout later takes the failure exit.
                adloaded = false;
            }
        }else {
            // Waits for the prefetcher's callback; the fragment stays the listener until it is
            // replaced or cleared.
            PhotoApp.getAdPrefetcher().setAdLoaderListener(this);
        }
    }

}
