/*
 * Runs the Facebook gallery activity against a local stub HTTP server and checks two paths: from a
 * tapped photo to the editor, and from the editor's result to the sharing dialog. setUp starts the
 * server, stops the Facebook SDK's background tasks and creates the SDK's init provider from the
 * manifest, and tearDown stops the server. The tests fill the gallery's list themselves and drive
 * the activity lifecycle through an ActivityController around each editor result. await polls the
 * main looper for work that finishes on other threads.
 */
package com.caltefen.photoeditor.ui.social.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.AppServers;

/**
 * A photo of the Facebook gallery, tapped, downloads from its URL (photoapp.example, the
 * stubs/ server on this machine) and opens the editor; the edited result reaches the sharing
 * dialog, whose apps take it with a tap. The Graph API can't be had: its requests are held
 * back (the SDK's executor setting) and the album's photo is put in the gallery's list as the
 * Graph answer would.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookGalleryJobTest {
    /**
     * The stub server that serves the photo files and records which paths were requested.
     */
    private AppServers photos;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        photos = new AppServers();
        // Serves the files under stubs/server-files on port 80, so the paths of the photo URLs map
        // onto that directory.
        photos.start(80, new File("stubs/server-files"));
        // An executor that drops every task, so none of the SDK's background requests ever run.
        FacebookSdk.setExecutor(task -> { });
        // the SDK starts through its init provider, as the manifest declares it
        ProviderInfo facebook = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.caltefen.photoeditor.FacebookInitProvider", 0);
        // The provider class is resolved through the package manager by its authority, as the
        // manifest declares it, and is created so that the SDK initializes as it would in the app.
        Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(facebook.name)).create(facebook);
    }

    @After
    public void tearDown() {
        photos.stop();
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 10 ms each round, then fails
     * with "timed out" if the condition still does not hold.
     */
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
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FacebookPhotoGallery.class)
                .putExtra(FacebookPhotoGallery.KEY_SPAN_COUNT, 3).putExtra(FacebookPhotoGallery.KEY_IMAGE_SIZE, 60);
        // A fake share target for image/gif sends, so the sharing dialog has one app to list.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/gif"), whatsapp);
        ActivityController<FacebookPhotoGallery> controller = Robolectric.buildActivity(FacebookPhotoGallery.class, start).setup();
        FacebookPhotoGallery gallery = controller.get();
        PhotoDescription photo = new PhotoDescription();
        photo.name = "501";
        photo.url = "http://photoapp.example/facebook/501.jpg";
        photo.thumbUrl = "http://photoapp.example/facebook/501_thumb.jpg";
        ArrayList<PhotoDescription> album = new ArrayList<>();
        album.add(photo);
        RecyclerView grid = gallery.findViewById(R.id.sng_gallery_recycler_view);
        // Stands in for the Graph answer: the adapter gets the one-photo album and the 60-pixel
        // item size.
        grid.setAdapter(new FbPhotosAdapter(album, 60, gallery));
        grid.setVisibility(View.VISIBLE);
        // RecyclerView creates its item views only during layout, so the grid is measured and laid
        // out at 480 by 800 before its first child is tapped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);

        grid.getChildAt(0).findViewById(R.id.gallery_item_image).performClick();
        ShadowActivity shadow = shadowOf(gallery);
        // The download runs off the main thread, so the test waits for the editor start instead of
        // reading it right away.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(432, editor.requestCode);
        // The file handed to the editor through "key_source" must have the same length as the
        // served file, and the server must have seen a request for its path.
        assertEquals(new File("stubs/server-files/facebook/501.jpg").length(),
                new File(editor.intent.getStringExtra("key_source")).length());
        assertTrue(photos.requests().contains("/facebook/501.jpg"));

        String edited = "content://media/external/images/media/7";
        // Stopping the activity, delivering the result and restarting it mirror the gallery coming
        // back from the editor, which is when the result is handled.
        controller.pause().stop();
        shadow.receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra(PhotoEditorActivity.RESULT_PATH_IMAGE_FULL, edited));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment sharing = gallery.getSupportFragmentManager().findFragmentByTag("SharingDialogFragment");
        assertNotNull(sharing);
        assertEquals(edited, sharing.getArguments().getString("imgpath"));

        // a tap on an app of the sheet sends it the image
        RecyclerView apps = ((DialogFragment) sharing).requireDialog().findViewById(R.id.recyclerView_sharingDialog_content);
        // The sheet fills its app list asynchronously, so the test waits for at least one item.
        await(() -> apps.getChildCount() > 0);
        apps.getChildAt(0).performClick();
        // The tap must start an ACTION_SEND aimed at the registered component that carries the
        // edited image's URI as its stream.
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Share"), sent.getComponent());
        assertEquals(Uri.parse(edited), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingTheEditorWithoutSavingKeepsTheGalleryOpen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FacebookPhotoGallery.class)
                .putExtra(FacebookPhotoGallery.KEY_SPAN_COUNT, 3).putExtra(FacebookPhotoGallery.KEY_IMAGE_SIZE, 60);
        ActivityController<FacebookPhotoGallery> controller = Robolectric.buildActivity(FacebookPhotoGallery.class, start).setup();
        FacebookPhotoGallery gallery = controller.get();
        // Starts the editor directly with a local file and skips the download.
        gallery.startPhotoeditior(new File("stubs/server-files/facebook/501.jpg").getAbsolutePath());
        ShadowActivity shadow = shadowOf(gallery);
        Intent editor = shadow.getNextStartedActivityForResult().intent;

        controller.pause().stop();
        // A cancelled result with no data must leave no sharing dialog and must not finish the
        // gallery.
        shadow.receiveResult(editor, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag("SharingDialogFragment"));
        assertFalse(gallery.isFinishing());
    }
}
