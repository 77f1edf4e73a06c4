/*
 * Exercises the push-to-download flow against a local HTTPS stub server. Each test builds a push
 * payload pointing at that server and runs the messaging service on a worker thread. It reads the
 * one notification posted, builds home from that notification's saved intent, and drives the
 * download dialog. Setup clears two singleton classes by reflection so tests don't share
 * instances, and it saves the default HTTPS socket factory for tearDown to restore. await polls
 * while idling the main looper, because downloads run on other threads and post back to the main
 * one.
 */
package com.caltefen.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.caltefen.photoeditor.downloader.FrameAdsDialog;
import com.caltefen.photoeditor.downloader.ResourcesDownloader;
import com.caltefen.photoeditor.editor.featuresfoto.magic.BackgroundItems;
import com.caltefen.photoeditor.fcm.FCMMMessageReceiver;
import com.caltefen.photoeditor.main.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.AppServers;

/**
 * A push turns into a notification on fit_channel whose intent opens home, home opens the
 * download dialog, and Download fetches the pushed backgrounds from https://domain/backgrounds/
 * (the stubs/ server on this machine, its certificate trusted by this test only) into files and
 * the BG_IDS preference; a cancelled download leaves none of its backgrounds behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {
    /**
     * Root folder handed to StubTls when the HTTPS server is built; the rule deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServers server;
    private HttpsServer https;
    private String domain;
    /**
     * The default HTTPS socket factory as it was before the stub server was set up. tearDown puts
     * it back, so any change made for the stub server's certificate ends with the test.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        ShellTests.startFirebase();
        // In each of these two classes, every field whose type is the class itself is set to null.
        // This forces fresh downloader and database instances, so none stays bound to an earlier
        // test's application or server.
        for (String name : new String[] {"com.caltefen.photoeditor.downloader.ResourcesDownloader",
                "com.caltefen.photoeditor_core.downloader.DatabaseManager"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        https = StubTls.httpsServer(tmp.getRoot());
        server = new AppServers(https);
        // Starts on port 0. The port actually bound is read back from https on the next line.
        server.start(0, new File("stubs/server-files"));
        // Host and port only, such as localhost:50321. push() uses it inside the URLs and also as
        // the domain field.
        domain = "localhost:" + https.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s, idling the main looper and sleeping 10 ms each round so callbacks
        // posted by background work can run. The condition is checked once more after the loop,
        // and the assert fails with "timed out" if it still does not hold.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The service as FCM runs it: on a worker thread, since it loads the images blockingly. */
    private NotificationManager deliver(Map<String, String> data) throws Exception {
        FCMMMessageReceiver receiver = Robolectric.setupService(FCMMMessageReceiver.class);
        // onMessageReceived runs off the main thread, while await keeps idling the main looper so
        // anything posted to it meanwhile still runs.
        Thread worker = new Thread(() -> receiver.onMessageReceived(
                new RemoteMessage.Builder("app@fcm").setData(data).build()));
        worker.start();
        // Once the worker has ended, any notification it posts has been posted.
        await(() -> !worker.isAlive());
        return (NotificationManager) ShellTests.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification receive(Map<String, String> data) throws Exception {
        NotificationManager manager = deliver(data);
        // The channel must exist and exactly one notification must be posted; that single
        // notification is returned.
        assertNotNull(manager.getNotificationChannel("fit_channel"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private Map<String, String> push() {
        Map<String, String> data = new HashMap<>();
        data.put("product", "New backgrounds");
        data.put("pic", "https://" + domain + "/push/pic.png");
        data.put("promo", "https://" + domain + "/push/promo.jpg");
        // A JSON array of one-element arrays of file names, fetched from /backgrounds/. bg101.jpg
        // is recorded first in the tests below.
        data.put("backgrounds", "[[\"bg101.jpg\"],[\"bg102.jpg\"]]");
        // Reaches home's intent as the int extra size. A missing size arrives as 0, as
        // pushWithoutSizeStillNotifies shows.
        data.put("size", "672");
        data.put("domain", domain);
        return data;
    }

    /** bg102.jpg is answered, with a 404, only once the returned latch is counted down. */
    private CountDownLatch holdBackSecondBackground() {
        CountDownLatch release = new CountDownLatch(1);
        // Replaces what the server answers for this path. The handler blocks its server thread on
        // the latch, then answers 404 with no body, which is what the length of -1 means.
        https.createContext("/backgrounds/bg102.jpg", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        return release;
    }

    @Test
    public void pushOpensTheDialogOnHomeAndItsBackgroundsDownload() throws Exception {
        Notification notification = receive(push());
        assertEquals("fit_channel", notification.getChannelId());
        PendingIntent open = notification.contentIntent;
        // The content intent must carry FLAG_IMMUTABLE.
        assertNotEquals(0, shadowOf(open).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        Intent intent = shadowOf(open).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The string "672" from the payload arrives as an int extra.
        assertEquals(672, intent.getIntExtra("size", -1));
        // While the push is handled, an image from it is saved as adimg.jpg in the app's external
        // Pictures folder.
        assertTrue(new File(ShellTests.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adimg.jpg").length() > 0);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Once its posted work has run, home opened with this intent shows the download dialog
        // under the tag NoticeDialogFragment.
        FrameAdsDialog dialog = (FrameAdsDialog) home.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        assertNotNull(dialog);
        assertEquals("New backgrounds", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());

        Button download = dialog.getView().findViewById(R.id.bannerBtn);
        download.performClick();
        // The download is done when the button's text turns into the platform's OK string.
        await(() -> download.getText().toString().equals(home.getString(android.R.string.ok)));

        // BG_IDS lists each downloaded name followed by a comma, so two downloads give
        // "bg101.jpg,bg102.jpg,".
        assertEquals("bg101.jpg,bg102.jpg,", ShellTests.prefs().getString("BG_IDS", ""));
        File frames = new File(home.getExternalFilesDir(null), "frames");
        assertTrue(new File(frames, "bg101.jpg").length() > 0);
        assertTrue(new File(frames, "bg102.jpg").length() > 0);
        // This test never calls holdBackSecondBackground, so bg102.jpg is served from
        // stubs/server-files. The request log confirms it was fetched.
        assertTrue(server.requests().contains("/backgrounds/bg102.jpg"));
    }

    @Test
    public void aCancelledDownloadLeavesNoBackgroundBehind() throws Exception {
        // the second background is held back until the user has cancelled
        CountDownLatch cancelled = holdBackSecondBackground();
        // Home is opened from the notification's saved intent, as a tap on the notification would
        // open it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(receive(push()).contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameAdsDialog dialog = (FrameAdsDialog) home.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        Button download = dialog.getView().findViewById(R.id.bannerBtn);
        download.performClick();
        // Waits until only bg101.jpg is recorded, while the request for bg102.jpg is still blocked
        // on the latch.
        await(() -> ShellTests.prefs().getString("BG_IDS", "").equals("bg101.jpg,"));

        // A second click on the same button cancels the download. The 404 for bg102.jpg is
        // released only after that, so the download is still running when it is cancelled.
        download.performClick();
        cancelled.countDown();
        File first = new File(new File(home.getExternalFilesDir(null), "frames"), "bg101.jpg");
        // The cancel deletes the already finished bg101.jpg. BG_IDS is left as an empty string
        // with the key still present, since the null default would otherwise show.
        await(() -> !first.exists());
        assertEquals("", ShellTests.prefs().getString("BG_IDS", null));
        // Constructing BackgroundItems fills the companion's list, and after the cancel none of
        // its entries may be null.
        new BackgroundItems(home);
        assertFalse(BackgroundItems.Companion.getBackgroundItems().contains(null));
    }

    @Test
    public void aDownloadEndingAfterHomeIsRecreatedKeepsItsBackgrounds() throws Exception {
        // The request for bg102.jpg is held until home has been recreated.
        CountDownLatch recreated = holdBackSecondBackground();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(receive(push()).contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FrameAdsDialog dialog = (FrameAdsDialog) home.get().getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        dialog.getView().findViewById(R.id.bannerBtn).performClick();
        await(() -> ShellTests.prefs().getString("BG_IDS", "").equals("bg101.jpg,"));

        // Recreation destroys the activity and dialog that started the download while the download
        // is still waiting on bg102.jpg.
        home.recreate();
        recreated.countDown();
        // The running task is read from the downloader singleton's private m_task field, because
        // the test has no other handle to wait on.
        Field task = ResourcesDownloader.class.getDeclaredField("m_task");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> download = (AsyncTask<?, ?, ?>) task.get(ResourcesDownloader.getInstance());
        // The task ends on bg102.jpg's 404. BG_IDS then still holds only bg101.jpg, so ending
        // after recreation neither wipes the earlier entry nor records the failed one.
        await(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("bg101.jpg,", ShellTests.prefs().getString("BG_IDS", ""));
    }

    @Test
    public void aPushWhosePromoCannotLoadEndsWithNoNotification() throws Exception {
        Map<String, String> data = push();
        // Promo points at a path expected to be absent from stubs/server-files, and no
        // notification may be posted.
        data.put("promo", "https://" + domain + "/push/missing.jpg");
        assertEquals(0, shadowOf(deliver(data)).getAllNotifications().size());
    }

    @Test
    public void pushWithoutSizeStillNotifies() throws Exception {
        Map<String, String> data = push();
        data.remove("size");
        Intent intent = shadowOf(receive(data).contentIntent).getSavedIntent();
        // The extra is present even without size, holding 0; had it been missing, the -1 default
        // would show.
        assertEquals(0, intent.getIntExtra("size", -1));
    }

    @Test
    public void pushWithoutPicNotifiesWithNoLargeIcon() throws Exception {
        Map<String, String> data = push();
        data.remove("pic");
        // Without pic, the notification is posted with no large icon.
        assertNull(receive(data).getLargeIcon());
    }
}
