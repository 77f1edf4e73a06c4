package com.caltefen.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.ui.social.gallery.FacebookPhotoGallery;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.AppServers;

/**
 * J20: the Facebook gallery lists the albums' photos that the Graph API answers (the stubs/ server:
 * the SDK's Facebook domain setting points graph requests at it), a tap downloads the photo from
 * photoapp.example (this machine) and opens the editor with it, and the edited result reaches the
 * sharing dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookGalleryJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServers graph;
    private AppServers photos;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        ShellTests.startFirebase();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer https = StubTls.httpsServer(tmp.getRoot());
        graph = new AppServers(https);
        graph.start(0, new File("stubs/server-files"));
        photos = new AppServers();
        photos.start(80, new File("stubs/server-files"));
        // "https://graph." + domain: the part before '@' is the URL's user info, the host is here
        FacebookSdk.setFacebookDomain("sdk@localhost:" + https.getAddress().getPort());
        FacebookSdk.sdkInitialize(ShellTests.app());
    }

    @After
    public void tearDown() {
        graph.stop();
        photos.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void galleryPhotoGoesToTheEditorAndTheResultToTheSharingDialog() throws Exception {
        Intent start = new Intent(ShellTests.app(), FacebookPhotoGallery.class)
                .putExtra(FacebookPhotoGallery.KEY_SPAN_COUNT, 3).putExtra(FacebookPhotoGallery.KEY_IMAGE_SIZE, 60);
        ActivityController<FacebookPhotoGallery> controller = Robolectric.buildActivity(FacebookPhotoGallery.class, start).setup();
        FacebookPhotoGallery gallery = controller.get();
        RecyclerView grid = gallery.findViewById(R.id.sng_gallery_recycler_view);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { await(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE); } finally { System.out.println("REQ " + graph.requests()); }
        assertTrue(graph.requests().stream().anyMatch(r -> r.startsWith("/v12.0/me")));
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(R.id.gallery_item_image).performClick();
        ShadowActivity shadow = shadowOf(gallery);
        await(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(432, editor.requestCode);
        File photo = new File(editor.intent.getStringExtra("key_source"));
        assertEquals(358, photo.length());
        assertTrue(photos.requests().contains("/facebook/501.jpg"));

        String edited = "content://media/external/images/media/7";
        controller.pause().stop();
        shadow.receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra(PhotoEditorActivity.RESULT_PATH_IMAGE_FULL, edited));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment sharing = gallery.getSupportFragmentManager().findFragmentByTag("SharingDialogFragment");
        assertNotNull(sharing);
        assertEquals(edited, sharing.getArguments().getString("imgpath"));
    }
}
