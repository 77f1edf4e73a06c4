package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's ad serving and rendering. No ad server exists here, so a
 * request is answered on the main thread like the SDK's: it fails for a missing ad unit id
 * (ERROR_CODE_INVALID_REQUEST) or with no active network (ERROR_CODE_NETWORK_ERROR), and otherwise
 * gives a plain placeholder ad: a solid view with the word "Ad" (banners) or a full-screen one with
 * a "Close" control (interstitial, app-open, rewarded ads).
 */
public final class PlaceholderAd {
    public interface LoadResult {
        /** error is null when an ad was served. */
        void onResult(LoadAdError error);
    }

    private PlaceholderAd() {
    }

    public static void load(Context context, String adUnitId, LoadResult result) {
        final LoadAdError error;
        if (TextUtils.isEmpty(adUnitId)) {
            error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.", AdError.DOMAIN);
        } else if (!isOnline(context)) {
            error = new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error.", AdError.DOMAIN);
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> result.onResult(error));
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The banner: a light grey block with a dark "Ad". */
    public static TextView bannerView(Context context) {
        TextView view = label(context, Color.rgb(0xE0, 0xE0, 0xE0), Color.rgb(0x21, 0x21, 0x21));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        return view;
    }

    /**
     * Shows the full-screen placeholder over the activity; onClosed runs once it is closed (the
     * "Close" control or Back). Gives false, showing nothing, when the activity can't show it.
     */
    public static boolean showFullScreen(Activity activity, Runnable onClosed) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView ad = label(activity, Color.rgb(0x26, 0x32, 0x38), Color.WHITE);
        ad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        root.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
        close.setTextColor(Color.BLACK);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return true;
    }

    private static TextView label(Context context, int background, int textColor) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        return view;
    }
}
