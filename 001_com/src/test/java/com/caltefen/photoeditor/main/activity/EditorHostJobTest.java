package com.caltefen.photoeditor.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.editor.featuresfoto.magic.MagicDialog;
import com.caltefen.photoeditor.view.PhotoEditorView;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** J9 the editor host with its tool strip, and J11 the Magic tools it opens. */
@RunWith(RobolectricTestRunner.class)
public class EditorHostJobTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
    }

    static String photo(Context context, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    static EditImageActivity openEditor(Context context) throws Exception {
        Intent intent = new Intent(context, EditImageActivity.class)
                .putExtra("SELECTED_PHOTOS", photo(context, "picked.jpg", 200, 100));
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets worker threads and AsyncTasks finish, running what they post to the main thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tapTool(Activity activity, String name) {
        RecyclerView tools = activity.findViewById(R.id.rvTools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            View item = tools.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.txtTool)).getText().toString())) {
                item.findViewById(R.id.wrapTool).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    static PhotoEditorView photoView(EditImageActivity activity) {
        return activity.findViewById(R.id.photoEditorView);
    }

    private MagicDialog openMagic(EditImageActivity activity) throws Exception {
        tapTool(activity, "Magic");
        MagicDialog magic = (MagicDialog) activity.getSupportFragmentManager().findFragmentByTag("MagicDialog");
        assertNotNull(magic);
        waitUntil(() -> magic.getView() != null
                && magic.requireView().findViewById(R.id.lstFunction).getVisibility() == View.VISIBLE);
        return magic;
    }

    @Test
    public void pickedPhotoOpensTheEditorWithTheToolStripInThePreferredOrder() throws Exception {
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("main_toolbar", "filter,magic").commit();
        EditImageActivity activity = openEditor(app);

        Bitmap shown = photoView(activity).getCurrentBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        RecyclerView tools = activity.findViewById(R.id.rvTools);
        assertEquals(14, tools.getAdapter().getItemCount());
        assertEquals("Filter", ((TextView) tools.getChildAt(0).findViewById(R.id.txtTool)).getText().toString());
        assertEquals("Magic", ((TextView) tools.getChildAt(1).findViewById(R.id.txtTool)).getText().toString());
    }

    @Test
    public void magicOpensOnThePhotoAndRemovePeopleWithoutTheModelSaysNoPeopleFound() throws Exception {
        EditImageActivity activity = openEditor(app);
        MagicDialog magic = openMagic(activity);
        PhotoEditorView magicView = magic.requireView().findViewById(R.id.photoEditorView);
        assertEquals(200, magicView.getCurrentBitmap().getWidth());

        // The segmentation model is not shipped: the tool finds nobody and says so.
        magic.requireView().findViewById(R.id.wrapRemove).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String message = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertEquals(app.getString(R.string.error_people_not_found, app.getString(R.string.remove_objects)), message);
    }

    @Test
    public void filterHandsThePhotoToTheEngineEditorAndTakesItsResult() throws Exception {
        EditImageActivity activity = openEditor(app);
        tapTool(activity, "Filter");

        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.caltefen.photoeditor_core.PhotoEditorActivity", sent.getComponent().getClassName());
        assertTrue(new File(sent.getStringExtra("key_source")).isFile());
        assertEquals(app.getString(R.string.photo_res_factory), sent.getStringExtra("resclassname"));
        assertEquals(app.getString(R.string.admob_id), sent.getStringExtra("adId"));
        PhotoEditorActivity engine = Robolectric.buildActivity(PhotoEditorActivity.class, sent).setup().get();
        idle();
        assertFalse(engine.isFinishing());

        Intent result = new Intent().putExtra("result_path_image_full", photo(app, "edited.jpg", 120, 90));
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, result);
        assertEquals(120, photoView(activity).getCurrentBitmap().getWidth());
    }

    @Test
    public void premiumBackgroundUnlocksWithARewardedAdAndReplacesThePhoto() throws Exception {
        EditImageActivity activity = openEditor(app);
        Bitmap before = photoView(activity).getCurrentBitmap();
        MagicDialog magic = openMagic(activity);

        magic.requireView().findViewById(R.id.wrapBackground).performClick();
        RecyclerView backgrounds = magic.requireView().findViewById(R.id.recyclerViewPicker);
        waitUntil(() -> backgrounds.getChildCount() > 3
                && magic.requireView().findViewById(R.id.imgSave).getVisibility() == View.VISIBLE);
        // Tile 3 is premium: (3 - 0 pushed backgrounds) % 3 == 0.
        backgrounds.getChildAt(3).findViewById(R.id.imageView).performClick();
        waitUntil(() -> magic.requireView().findViewById(R.id.imgPremium).getVisibility() == View.VISIBLE);

        magic.requireView().findViewById(R.id.img_positive).performClick();
        idle();
        DialogFragment unlock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog");
        assertNotNull(unlock);
        assertTrue(photoView(activity).getCurrentBitmap() == before);

        unlock.requireView().findViewById(R.id.unlock).performClick();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        waitUntil(() -> photoView(activity).getCurrentBitmap() != before);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog"));
    }
}
