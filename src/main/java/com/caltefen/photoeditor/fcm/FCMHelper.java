/*
 * Registers the messaging token with the backend and keeps it in the static fcmTokenItem and in
 * private shared preferences. getToken sets the field, sends it in a background HTTP GET, then on
 * the main thread saves it and calls the optional listener. saveGCMToken writes whatever the field
 * holds at that moment and loadGCMToken refills it from storage, so callers must set the field
 * before saving.
 */
package com.caltefen.photoeditor.fcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.caltefen.photoeditor.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FCMHelper {

    private static final String GCM_TOKEN_KEY = "gcmtoken";
    private static final String GCM_SHARED_PREFERENCE = "gcmsp";
    /**
     * Shared by every method here; the background request reads it when it runs, not when getToken
     * is called.
     */
    public static String fcmTokenItem = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only on SUCCESS and false in every other case; for a user-resolvable error ctx
     * must be an Activity, because it is cast to show the dialog.
     */
    public static boolean checkPlayServices(Context ctx) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog((Activity) ctx, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }


    public static void getToken(final Context ctx, String token, final OnGCMRegistrationComplete listener) {
        Log.d("FcmToken", "fcm token: " + token);
        fcmTokenItem = token;
        final String filter = ctx.getString(R.string.main_site) + "/reg_gcm_po?regId=%s&ver=" + ctx.getString(R.string.backend_api_ver);
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                System.out.println("FCMHelper.getToken()");
                HttpURLConnection urlConnection = null;
                try {
                    // strings[2] is the filter built above, so a token abc yields a URL ending in
                    // regId=abc&ver= and the API version.
                    URL url = new URL(String.format(strings[2], fcmTokenItem));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    int code = urlConnection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK)
                        Log.e("BACKEND", "Registration fault. Server response:" + code);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread whether or not the request succeeded, so the token is
                // saved and reported even after an exception or a non-200 reply.
                FCMHelper.saveGCMToken(ctx);
                if(listener != null) {
                    listener.onRegistrationCompete(fcmTokenItem);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ctx.getString(R.string.gcm_sender_id), ctx.getString(R.string.gcm_scope), filter);
    }

    public static void saveGCMToken(Context ctx) {
        ctx.getSharedPreferences(GCM_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit().putString(GCM_TOKEN_KEY, fcmTokenItem).apply();
    }

    /**
     * Returns the empty string when nothing was saved, and overwrites fcmTokenItem either way.
     */
    public static String loadGCMToken(Context ctx) {
        fcmTokenItem = ctx.getSharedPreferences(GCM_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString(GCM_TOKEN_KEY, "");
        Log.d("FcmToken", "fcm token: " + fcmTokenItem);
        return fcmTokenItem;
    }

    public interface OnGCMRegistrationComplete {
        void onRegistrationCompete(String token);
    }
}
