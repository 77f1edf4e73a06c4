/*
 * Receives Firebase data messages and turns each one into a promotional notification. onNewToken
 * hands a refreshed token to FCMHelper for backend registration and storage. onMessageReceived
 * reads the message fields and downloads the promo image with Glide, plus an optional large icon
 * and app-ad image. It saves those images as JPEG files in the app's external pictures directory
 * and posts a notification whose tap opens MainActivity with the message fields as extras. A
 * counter in the notifications preferences is bumped after each post.
 */
package com.caltefen.photoeditor.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.main.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class FCMMMessageReceiver extends FirebaseMessagingService {
    /**
     * These are Intent extra names and file names; STICKERS carries the collages field and
     * PACKAGE_NAME_KEY the packageName field.
     */
    public static final String NOTIFICATION_ID_KEY = "notifid";
    public static final String PACKAGE_NAME_KEY = "pakege";
    public static final String AD_IMG_FILENAME = "adimg.jpg";
    public static final String ADAPP_IMG_FILENAME = "adAppimg.jpg";
    public static final String PUSH_TITLE = "pushTitle";
    public static final String STICKERS = "stickers";
    public static final String BACKGROUNDS_KEY = "backgrounds";
    public static final String SIZE_KEY = "size";
    public static final String DOMAIN_KEY = "domain";
    public static final String BACKGROUND_TEXT_KEY = "backgroundText";

    @Override
    public void onNewToken(String s) {
        // getToken sets the static token synchronously, so the save on the next line already
        // writes the new value before the background registration finishes.
        FCMHelper.getToken(getApplicationContext(), s, null);
        FCMHelper.saveGCMToken(this);
    }

    @Override
    public void  onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Log.i("FCMHelper", "New msg received");

        // Each of these is null when its key is absent; a missing pic only means no large icon.
        String pushTitle = data.get("product");
        String icon = data.get("pic");
        String url = data.get("promo");

        String backgrounds = data.containsKey("backgrounds") ? data.get("backgrounds") : "";
        // Missing collection fields become empty strings rather than null in the extras.
        String stickers = data.containsKey("collages") ? data.get("collages") : "";

        // A push without a size gives 0: the download then reports no percentage.
        int size = data.containsKey("size") ? Integer.parseInt(data.get("size")) : 0;
        String domain = data.get("domain");

        String adsUrl = "", adsPackageName = "", backgroundText = "";
        // The three ad fields are taken only together; if any key is missing, all stay empty and
        // the app-ad image download below is skipped.
        if(data.containsKey("appAdsUrl") && data.containsKey("packageName") && data.containsKey("backgroundText")) {
            adsUrl = data.get("appAdsUrl");
            adsPackageName = data.get("packageName");
            backgroundText = data.get("backgroundText");
        }

        Log.i("FCMHelper", "Starting downloading");

        Bitmap bmp = null;
        Bitmap bmpAd = null;
        // Tries the promo image twice; without it no notification is posted. Glide's blocking get()
        // works here because this callback runs off the main thread.
        for (int i = 0; bmpAd == null && i < 2; i++) {
            try {
                if (icon != null && !icon.isEmpty()) {
                    bmp = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(icon)
                            .submit()
                            .get();
                }

                bmpAd = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .submit()
                        .get();

                // Each push overwrites adimg.jpg in the app-specific pictures directory.
                File directory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                saveImage(bmpAd, new File(directory, AD_IMG_FILENAME));
                Log.i("FCMHelper", "Images saved");

                if (!adsUrl.isEmpty()) {
                    // If this fetch fails, its exception is caught but bmpAd is already set, so
                    // the loop ends and the notification still goes out, with the earlier
                    // adAppimg.jpg left as it was.
                    Bitmap bmpPackage = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(adsUrl)
                            .submit()
                            .get();

                    if (bmpPackage != null)
                        saveImage(bmpPackage, new File(directory, ADAPP_IMG_FILENAME));
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("FCMHelper", "Error 1");
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.e("FCMHelper", "Error 2");
            }
            // There is no pause after the first attempt. The second waits 5000 ms, even when it
            // succeeds.
            if(i > 0) {
                try {
                    Thread.currentThread().sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached with null only after both attempts failed to fetch the promo image.
        if (bmpAd == null) {
            Log.e("FCMHelper", "Error downloading pictures");
            return;
        }

        Log.i("FCMHelper", "Creating notification");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FIT_PIX_CHANEL");
        Intent activityIntent = new Intent(this, MainActivity.class);
        // A random value from 0 to 9999 goes in as the notification id extra; it is not the id the
        // notification is posted under.
        activityIntent.putExtra(NOTIFICATION_ID_KEY, new Random().nextInt(10000));
        activityIntent.putExtra(BACKGROUNDS_KEY, backgrounds);
        activityIntent.putExtra(STICKERS, stickers);
        activityIntent.putExtra(SIZE_KEY, size);
        activityIntent.putExtra(DOMAIN_KEY, domain);
        activityIntent.putExtra(PACKAGE_NAME_KEY, adsPackageName);
        activityIntent.putExtra(BACKGROUND_TEXT_KEY, backgroundText);
        activityIntent.putExtra(PUSH_TITLE, pushTitle);
        builder.setAutoCancel(true);
        // Replaces the channel id given to the builder, matching the channel created below.
        builder.setChannelId("fit_channel");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.app_name));
        builder.setOnlyAlertOnce(false);
        builder.setTicker(pushTitle);
        builder.setOngoing(false);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // setDefaults replaces the earlier value, so sound and lights are what take effect.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setLargeIcon(bmp);
        // Replaces the app-name text set above, so the push title is the body.
        builder.setContentText(pushTitle);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later push updates the extras of the
        // existing pending intent. SDK 31 and up require the mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, activityIntent, flags));
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        Log.i("FCMHelper", "Show notification");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is allowed and leaves the user's settings
            // for it in place.
            NotificationChannel channel = new NotificationChannel("fit_channel", "Fit Pix", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        int lastNotId = loadLastId();
        // Every push is posted under id 0, so a new one replaces the one still shown; the stored
        // counter is only incremented alongside.
        manager.notify(0, notification);
        saveLastId(++lastNotId);


    }

    /**
     * Writes the bitmap as JPEG at quality 100; any error is logged and swallowed, so the caller
     * carries on as if the file were saved.
     */
    private void saveImage(Bitmap finalBitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DEBUG", String.valueOf(e.getMessage()));
            Log.d("DEBUG", "Error saving ad image");
        }
    }

    private void saveLastId(int value) {
        getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putInt(LAST_NOTIFICATION_ID_KEY, value).apply();
    }

    private int loadLastId() {
        return getSharedPreferences("notifications", Context.MODE_PRIVATE).getInt(LAST_NOTIFICATION_ID_KEY, 0);
    }

    private static final String LAST_NOTIFICATION_ID_KEY = "lastnotid";
}
