/*
 * Builds status-bar notifications from push parameters and caches the ad images that the in-app
 * offer dialog later shows. generateNotification hands each NotificationsParams to a single-thread
 * executor as a GetLargeBitmapNotificationTask with the next sequential id, so tasks run one after
 * another off the caller's thread. Each task fetches its images, sizes the large icon for the
 * screen density, writes the promo and app-banner images to fixed file names under the app's
 * external pictures folder, then calls showNotification. The static context from getInstance and
 * the activity class from setMainActity are both read when a notification is built.
 */
package com.caltefen.photoeditor.FCMImpl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.caltefen.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    /**
     * AppAdsDialog reads its arguments under these same key strings, so changing a value here
     * breaks that hand-off.
     */
    public static final String NOTIFICATION_ID_KEY = "notifid";
    public static final String FRAMES_KEY = "frames";
    public static final String COLLAGES_KEY = "collages";
    public static final String SIZE_KEY = "size";
    public static final String DOMAIN_KEY = "domain";
    public static final String FRAME_TEXT_KEY = "frametext";
    public static final String PACKAGE_NAME_KEY = "pakege";

    public static final String NOTIFICATION_TYPE = "notifid";
    public static final String NOTIFICATION_TAPE_VAL_DOWNLOAD = "base";
    public static final String NOTIFICATION_TAPE_VAL_EXTDNL = "extanded";
    private static NotificationUtils instance;

    /**
     * AppAdsStartFragment looks up these file names in the same folder, so the writer and the
     * reader must agree on them.
     */
    public static final String AD_IMG_FILENAME = "adimg.jpg";
    public static final String ADAPP_IMG_FILENAME = "adAppimg.jpg";

    private NotificationManager manager;
    /**
     * Next notification id, only ever incremented, so each queued task gets its own id and
     * PendingIntent request code.
     */
    private int lastId = 0;
    /**
     * One worker thread: tasks run in submission order and never two at once.
     */
    private ExecutorService notificationsTasks;

    private HashMap<Integer, Notification> notifications;

    /**
     * Shared by all calls and replaced on every later getInstance, so the latest caller's context
     * is the one used to build intents and read resources.
     */
    private static Context context;

    private Class<?> m_mainActivityClass;

    private NotificationUtils(Context context) {
        NotificationUtils.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationsTasks = Executors.newSingleThreadExecutor();
        notifications = new HashMap<>();
    }

    /**
     * The first call creates the singleton; later calls keep the same manager, executor and id
     * counter and only swap the static context.
     */
    public static NotificationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationUtils(context);
        } else {
            com.caltefen.photoeditor.FCMImpl.NotificationUtils.context = context;
        }
        return instance;
    }


    /**
     * Filled by the caller. Fields start as empty strings and zero, so an unset field reads as
     * empty rather than null.
     */
    public static class NotificationsParams {
        public Context context = null;
        public String message = "";
        public String lageIcon = "";
        public String action = "";
        public String extra = "";
        public String promo = "";
        public String frames = "";
        public String collages = "";
        public int dataSize = 0;
        public String domain = "";
        public String appAdsImgUrl = "";
        public String packageName = "";//message package name
        public String framesText = "";
    }

    private RemoteViews createProgressNotification() {
        return null;
    }

    public int generateUploadNotification() {
        return 0;
    }

    public void updateProgress(int id, int progress) {
    }

    /**
     * Returns at once. The task gets the value of lastId before the increment, e.g. the first call
     * builds notification 0 and the next one 1.
     */
    public void generateNotification(NotificationsParams params) {
        notificationsTasks.submit(new GetLargeBitmapNotificationTask(lastId, params));
        lastId++;
    }

    /**
     * The class set here is the target of the tap intent. It is read when each notification is
     * built, not when it is queued.
     */
    public void setMainActity(Class<?> mainActivity) {
        m_mainActivityClass = mainActivity;
    }


    private int getSmallIconId() {
        return 0;
    }

    /**
     * Explicit intent for the main activity class, tagged with a random number from 0 to 9999
     * under NOTIFICATION_ID_KEY.
     */
    private Intent getPendingIntent() {
        Intent contentIntent = new Intent(context, m_mainActivityClass);
        contentIntent.putExtra(NOTIFICATION_ID_KEY, new Random().nextInt(10000));
        return contentIntent;
    }

    /**
     * Every notification wraps the same Intent component with its notification id as the request
     * code, so each notification keeps its own PendingIntent and extras.
     */
    private void showNotification(final int notificationID, final Bitmap bm, final NotificationsParams params) {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        final Intent contentIntent = getPendingIntent();
        contentIntent.putExtra(NotificationUtils.FRAMES_KEY, params.frames);
        contentIntent.putExtra(NotificationUtils.COLLAGES_KEY, params.collages);
        contentIntent.putExtra(NotificationUtils.SIZE_KEY, params.dataSize);
        contentIntent.putExtra(NotificationUtils.DOMAIN_KEY, params.domain);
        contentIntent.putExtra(NotificationUtils.PACKAGE_NAME_KEY, params.packageName);
        contentIntent.putExtra(NotificationUtils.FRAME_TEXT_KEY, params.framesText);

        Log.d("DEBUG", String.valueOf(notificationID));

        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setOnlyAlertOnce(false);
        mBuilder.setTicker(params.message);
        mBuilder.setOngoing(false);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setSmallIcon(getSmallIconId());
        mBuilder.setContentText(params.message);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a repeated id carries the newest params.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, notificationID, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setWhen(System.currentTimeMillis());

        Notification notification = mBuilder.build();

        Log.d("DEBUG", "" + notificationID);


        // Posting with an id that is already shown replaces that notification.
        manager.notify(notificationID, notification);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and logs and swallows any failure. The stream is
     * opened before compress runs, so a null bitmap leaves an empty file, which the reader skips
     * by checking its length.
     */
    private void saveImage(Bitmap finalBitmap, File file) {

        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DEBUG", "Error saving ad image");
        }
    }


    /**
     * Runs on the executor and keeps the id and params captured at submit time, so later calls to
     * generateNotification cannot change them.
     */
    class GetLargeBitmapNotificationTask implements Callable<Integer> {
        private int m_id;
        private NotificationsParams m_params;

        public GetLargeBitmapNotificationTask(int id, NotificationsParams params) {
            m_id = id;
            m_params = params;
        }

        private Bitmap getBMP(String url) {
            while (true) {
            }
        }

        @Override
        public Integer call() {
            Bitmap bm = getBMP(m_params.lageIcon);

            int largeIconSize = 0;

            // Picks the large-icon edge in pixels by density bucket. Any density not listed, such
            // as xxxhdpi or an in-between value, falls through to 232.
            Integer dpi = context.getResources().getDisplayMetrics().densityDpi;
            if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
                largeIconSize = 58;
            } else {
                if (dpi == DisplayMetrics.DENSITY_HIGH) {
                    largeIconSize = 88;
                } else {
                    if (dpi == DisplayMetrics.DENSITY_XHIGH) {
                        largeIconSize = 116;
                    } else {
                        if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
                            largeIconSize = 174;
                        } else {
                            if (dpi == DisplayMetrics.DENSITY_LOW) {
                                largeIconSize = 45;
                            } else {
                                largeIconSize = 232;
                            }
                        }
                    }
                }
            }

            if (bm != null) {
                // Scales straight to a square, so a non-square icon is stretched, not cropped. The
                // crop that follows covers the whole scaled bitmap.
                bm = Bitmap.createBitmap(Bitmap.createScaledBitmap(bm, largeIconSize, largeIconSize, true), 0, 0, largeIconSize, largeIconSize);
            }

            Bitmap promoBm = getBMP(m_params.promo);

            File dir_image = null;
            // Uses the context stored in the params, not the shared static one, to find the
            // app-specific external pictures folder.
            dir_image = m_params.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imgpath = new File(dir_image, AD_IMG_FILENAME);
            // The promo image is saved even when the fetch gave null, in which case saveImage
            // leaves an empty file.
            saveImage(promoBm, imgpath);

            // The banner file is rewritten only when a URL was given and the fetch succeeded, so a
            // banner file from an earlier push can remain.
            if (!m_params.appAdsImgUrl.isEmpty()) {
                Bitmap adAppBmp = getBMP(m_params.appAdsImgUrl);
                if (adAppBmp != null) {
                    imgpath = new File(dir_image, ADAPP_IMG_FILENAME);
                    saveImage(adAppBmp, imgpath);
                }
            }

            // Without a large icon no notification is posted, although the ad images above have
            // already been saved.
            if (bm != null) {
                NotificationUtils.this.showNotification(m_id, bm, m_params);
            }
            return m_id;
        }

        /**
         * Edge in pixels of the square preview built by getBitmapFromUrl.
         */
        private int s_previewSize = 200;

        /**
         * Center-crops to a square preview by scaling the short side to 200 and keeping the middle
         * of the long side. For 400x800, k is 0.5, the image is scaled to 200x400 and rows 100 to
         * 299 are kept. For 800x400, k is 2, it is scaled to 400x200 and columns 100 to 299 are
         * kept. A null fetch returns null.
         */
        public Bitmap getBitmapFromUrl(String url) {
            Bitmap res = null;
            Bitmap raw = getBMP(url);
            if (raw != null) {
                float k = raw.getWidth() / (float) raw.getHeight();
                if (k <= 1) {
                    raw = Bitmap.createScaledBitmap(raw, s_previewSize, (int) (s_previewSize / k), true);
                    res = Bitmap.createBitmap(raw, 0, (int) ((s_previewSize / k - s_previewSize) / 2), s_previewSize, s_previewSize);
                } else {
                    raw = Bitmap.createScaledBitmap(raw, (int) (s_previewSize * k), s_previewSize, true);
                    res = Bitmap.createBitmap(raw, (int) ((s_previewSize * k - s_previewSize) / 2), 0, s_previewSize, s_previewSize);
                }
            }
            return res;
        }
    }

}
