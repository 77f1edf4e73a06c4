/*
 * Drives the photo picker and camera flows under Robolectric. A provider registered under
 * MediaStore's authority serves three fixed photo paths, and home is built with the image-read
 * permission granted. Each picker test builds the picker from the intent home started, taps grid
 * cells through their view holders, and checks the intent that reaches the editor or the result
 * handed back. The camera test calls home's permission callback directly, then returns a capture
 * result to home.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPicker;
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPickerActivity;
import com.caltefen.photoeditor.main.activity.EditImageActivity;
import com.caltefen.photoeditor.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Picking photos into the editor, a camera photo into it, and the photo-count limit. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobTest {
    /**
     * Paths in row order. The tests expect grid position i to show PHOTOS[i].
     */
    private static final String[] PHOTOS = {"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"};

    /** The device's MediaStore, holding the test's photos. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and sort order are all ignored, so every query gets
            // these same two columns and all three rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < PHOTOS.length; i++) {
                // _ID values are 1, 2 and 3, as longs.
                cursor.addRow(new Object[]{i + 1L, PHOTOS[i]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // These tests only query, so the type and write methods report nothing: null for type
            // and insert, and zero rows for delete and update.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity home;

    @Before
    public void setUp() {
        ShellTests.startFirebase();
        // Done before home is built, so anything home or the picker queries at startup under
        // MediaStore's authority reaches Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // A check for the image-read permission passes without any request being shown.
        shadowOf(ShellTests.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PhotoPickerActivity picker(Intent intent) {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks, so work the picker posted while being set up has
        // run before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void tap(PhotoPickerActivity picker, int position) {
        // Advances the main clock 100 ms before each tap so posted work can run.
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, and the
        // click would then throw a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    @Test
    public void aPhotoPickedFromHomesEditButtonReachesTheEditor() {
        // Home's edit button starts the picker. started() drains the started-activity queue up to
        // the picker's intent, which is then used to build it.
        home.findViewById(R.id.editFunction).performClick();
        PhotoPickerActivity picker = picker(started(PhotoPickerActivity.class));

        tap(picker, 1);

        assertEquals(PHOTOS[1], started(EditImageActivity.class).getStringExtra("SELECTED_PHOTOS"));
        // One photo picked from home's edit button both starts the editor with a single-string
        // extra and finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void noMorePhotosThanTheCountArePicked() {
        // Limit of 2, with preview and the camera cell off, so grid positions line up with PHOTOS
        // indexes.
        PhotoPicker.builder().setPhotoCount(2).setPreviewEnabled(false).setShowCamera(false).start(home);
        PhotoPickerActivity picker = picker(started(PhotoPickerActivity.class));

        tap(picker, 0);
        tap(picker, 2);
        // The third tap would exceed the limit of 2. It shows the limit toast, and the selection
        // stays at positions 0 and 2.
        tap(picker, 1);
        assertEquals(picker.getString(R.string.picker_limit, 2), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.picker_done).performClick();

        // The selection arrives as a string list in tap order, PHOTOS[0] then PHOTOS[2], unlike
        // the single string at the edit-button path.
        assertEquals(Arrays.asList(PHOTOS[0], PHOTOS[2]),
                started(EditImageActivity.class).getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void aPickerOpenedFromTheEditorHandsThePhotoBack() {
        PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false).setShowCamera(false)
                .setForwardEditor(true).start(home);
        // With forward-editor set, home starts the picker for a result. Its intent is therefore
        // taken from the for-result queue, not through started().
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        PhotoPickerActivity picker = picker(request.intent);

        tap(picker, 0);

        // With a count of 1, one tap ends the picker with RESULT_OK and the path in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(PHOTOS[0], shadowOf(picker).getResultIntent().getStringExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void aCameraPhotoReachesTheEditor() {
        // Calls home's permission callback with request code 1 and the camera permission granted.
        // The capture intent it then starts for a result is read just below.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The URI home asked the camera to write to. Its path is compared below with what the
        // editor receives.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The result carries no data, so the photo's location can come only from the output URI
        // home chose.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);

        String path = started(EditImageActivity.class).getStringExtra("SELECTED_PHOTOS");
        assertEquals(output.getPath(), path);
        // No camera runs here, so the file existing shows that home created it itself.
        assertTrue(new File(path).exists());
    }
}
