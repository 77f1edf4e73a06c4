/*
 * Runs ResourcesDownloader against a local HTTP server on a free port, whose executor can hold
 * every request past a set count until a latch opens, so a download can be cancelled midway. setUp
 * clears the process-wide singletons by reflection, starts the server, builds an Activity and
 * initializes the downloader with a finish listener that counts completions. Each test starts a
 * download and polls with await, which keeps idling the main looper so callbacks posted there run,
 * until that count is reached. It then checks the files under external files and what getFrames
 * and getCollages return; tearDown stops the server and clears the singletons again.
 */
package com.caltefen.photoeditor_core.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.caltefen.photoedit_collages.CollagesCollections;
import com.caltefen.photoedit_frames.DownloadablePicturesFramesCollection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.AppServers;

/**
 * The engine's ResourcesDownloader fetches frame and collage packs from http://domain/frames/
 * (the stubs/ server on this machine) into external files and resources.db, where getFrames and
 * getCollages find them and the editor's frame and collage lists show them first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackDownloadJobTest {
    private AppServers server;
    private String domain;
    private Activity activity;
    private ResourcesDownloader downloader;
    /**
     * Percents handed to the progress callbacks, in order; it stays empty when no percent is
     * reported.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Raised once per finished download by the listener set in setUp; tests wait on its count
     * rather than on time.
     */
    private int finished;
    /**
     * Counted as each request's thread starts, before the gate check, so it reaches N once the
     * N-th request has arrived even if that request is held.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * How many requests pass without waiting; Integer.MAX_VALUE means none are ever held.
     */
    private int admitted = Integer.MAX_VALUE;
    /**
     * One count, so a single countDown releases every held request at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Cleared here as well as in tearDown, so an instance left by any earlier test cannot leak
        // in.
        resetSingletons();
        HttpServer http = HttpServer.create();
        // each request on its own thread; past "admitted" requests, they wait for the gate
        http.setExecutor(request -> new Thread(() -> {
            try {
                // With admitted = 1 the first request sees served 1 and goes on, while the second
                // sees 2 > 1 and waits on the gate.
                if (served.incrementAndGet() > admitted) {
                    gate.await();
                }
            } catch (InterruptedException ignored) {
            }
            // An interrupted wait still serves the request.
            request.run();
        }).start());
        server = new AppServers(http);
        // Port 0 lets the system choose a free port, so domain is built from the port actually
        // bound.
        server.start(0, new File("stubs/server-files"));
        domain = "localhost:" + http.getAddress().getPort();
        // the engine builds the button file names from the screen density: an Activity
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesDownloader.initializeInstance(activity);
        downloader = ResourcesDownloader.getInstance();
        downloader.setDownloadingFinishListener(() -> finished++);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    /** The downloader, its database and the collage list are process-wide: each test starts afresh. */
    private static void resetSingletons() throws Exception {
        // Both field names are tried on each class and a missing one is skipped; nulling the
        // instance makes the next getInstance build afresh.
        for (Class<?> c : new Class<?>[] {ResourcesDownloader.class, DatabaseManager.class, CollagesCollections.class}) {
            for (String name : new String[] {"m_Instance", "instance"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
    }

    /**
     * Polls for up to 20 s, idling the main looper and sleeping 10 ms each round; the last
     * assertion fails with "timed out" if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private File file(String dir, String name) {
        return new File(new File(activity.getExternalFilesDir(null), dir), name);
    }

    @Test
    public void framePackAndCollagePackLandInFilesAndDatabase() throws Exception {
        // In these tests a second entry of "1" goes with isScalable() true and "0" with false.
        downloader.downloadFrames("[[\"9001\",\"1\"]]", 1500, domain, (step, percent) -> progress.add(percent));
        // Waits for the frame pack before starting the collage pack, since both raise the same
        // finished counter.
        await(() -> finished == 1);
        downloader.downloadCollages("[[\"9101\"]]", 1500, domain, percent -> progress.add(percent));
        await(() -> finished == 2);

        for (String name : new String[] {"9001.jpg", "9001_mask.jpg", "9001_m.png"}) {
            // A length above zero shows that the file was written and is not empty.
            assertTrue(name, file("frames", name).length() > 0);
        }
        for (String name : new String[] {"9101_m.png", "9101.png", "9101.json"}) {
            assertTrue(name, file("collages", name).length() > 0);
        }
        assertTrue(server.requests().contains("/frames/9001_mask.jpg"));
        assertTrue(progress.contains(100));

        IDownloadedFrames frames = downloader.getFrames();
        assertEquals(1, frames.getResourcesCount());
        assertEquals(9001, frames.getFrameByNum(0).getToolID());
        assertTrue(frames.getFrameByNum(0).isScalable());
        // the editor's frame list puts the downloaded frame first
        assertEquals(9001, new DownloadablePicturesFramesCollection(activity, new String[0]).getFrameByNum(0).getToolID());
        IDownloadedCollages collages = downloader.getCollages();
        assertEquals(1, collages.getResourcesCount());
        assertEquals("collage_9101", collages.getCollageDescrByNum(0).getCollageName());
        assertTrue(collages.getCollageDescrByNum(0).getJsonString().contains("base1"));
        // The collage list singleton was reset, so this getInstance builds a fresh list that
        // already holds the downloaded collage first.
        assertEquals("collage_9101", CollagesCollections.getInstance(activity, new String[0]).getCollageDescrByNum(0).getCollageName());
    }

    @Test
    public void packWithoutSizeStillDownloads() throws Exception {
        // With size 0 the pack is still fetched, but the test expects no percent at all.
        downloader.downloadFrames("[[\"9001\",\"0\"]]", 0, domain, (step, percent) -> progress.add(percent));
        await(() -> finished == 1);

        assertTrue(file("frames", "9001_m.png").exists());
        assertFalse(downloader.getFrames().getFrameByNum(0).isScalable());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void failedDownloadRecordsNothing() throws Exception {
        // Pack 9999 fails, yet the finish listener still fires once; a null progress callback is
        // accepted.
        downloader.downloadFrames("[[\"9999\",\"0\"]]", 1500, domain, null);
        await(() -> finished == 1);

        // Nothing is recorded for a failed pack, so getFrames() gives null.
        assertNull(downloader.getFrames());
    }

    @Test
    public void cancelledDownloadLeavesNoFilesAndNoRecord() throws Exception {
        // Lets the first request through and holds the second on the gate.
        admitted = 1;
        downloader.downloadCollages("[[\"9101\"]]", 1500, domain, null);
        // the first file has come, the second is held: the user cancels meanwhile
        await(() -> served.get() == 2);
        // Cancelling while a request is held, then opening the gate, lets that request's thread
        // finish so the server can stop.
        downloader.cancelDownloading();
        gate.countDown();
        // Waits until the collage's json was requested (under /frames/) and the already downloaded
        // 9101_m.png has been removed.
        await(() -> server.requests().contains("/frames/9101.json") && !file("collages", "9101_m.png").exists());

        // A cancelled download never calls the finish listener.
        assertEquals(0, finished);
        assertFalse(file("collages", "9101.json").exists());
        assertNull(downloader.getCollages());
    }
    @Test
    public void downloadableFrameImageComesOnDemandFromTheFrameHostAndIsKept() throws Exception {
        // A second server on port 80 serves the frame image; that port must be free for the test.
        AppServers framesHost = new AppServers();
        framesHost.start(80, new File("stubs/server-files"));
        try {
            List<Integer> percents = new ArrayList<>();
            // Each message from the task carries its percent in its data bundle.
            Handler handler = new Handler(Looper.getMainLooper(), message -> percents.add(
                    message.getData().getInt(com.caltefen.photoeditor_core.renderer.DownloadFrameTask.KEY_FRAME_DOWNLOADING_PERCENT)));
            assertNotNull(new com.caltefen.photoeditor_core.renderer.DownloadFrameTask(activity, handler,
                    com.caltefen.photoeditor_core.renderer.DownloadFrameTask.DOWNLOADING_FRAME).get("frame100114_pic.jpg"));
            // Requests made by the first get, which had to fetch the image.
            int fetched = framesHost.requests().size();
            // the kept file serves the next editor session without the host
            assertNotNull(new com.caltefen.photoeditor_core.renderer.DownloadFrameTask(activity, null,
                    com.caltefen.photoeditor_core.renderer.DownloadFrameTask.DOWNLOADING_FRAME).get("frame100114_pic.jpg"));
            // Delivers the progress messages posted to the main looper before percents is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(file("frames", "frame100114_pic.jpg").length() > 0);
            assertTrue(fetched > 0);
            // The second get made no request, so it was served from the kept file.
            assertEquals(fetched, framesHost.requests().size());
            assertEquals(Integer.valueOf(50), percents.get(percents.size() - 1));
        } finally {
            framesHost.stop();
        }
    }
}
