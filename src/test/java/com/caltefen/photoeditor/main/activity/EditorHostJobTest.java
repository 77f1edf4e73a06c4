/*
 * Tests the photo editor host activity and the Magic dialog it opens, all under Robolectric on
 * fake looper time. Static helpers write a test JPEG into the cache dir, open EditImageActivity on
 * it through the SELECTED_PHOTOS extra, tap a strip tool by its label, and poll a condition while
 * idling the main looper. The tests cover tool order from shared preferences, the Filter round
 * trip through the engine activity and MediaStore, EXIF orientation, the mask handed to inpainting
 * (captured by the ShadowInpaint shadow), and a premium background unlocked by a rewarded ad.
 * setUp runs first, so FirebaseApp exists before any activity is built.
 */
package com.caltefen.photoeditor.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.amnix.skinsmoothness.AmniXSkinSmooth;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The editor host with its tool strip, and the Magic tools it opens. */
@RunWith(RobolectricTestRunner.class)
public class EditorHostJobTest {

    /**
     * The test application, used as the context for files, preferences, strings and intents.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A second initialization of the default FirebaseApp throws, so it is set up only when
        // none exists yet.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
    }

    /** A blue JPEG photo with a red top-left corner a quarter of its width and height. */
    static String photo(Context context, String name, int width, int height) throws Exception {
        // Filled with opaque blue, then the red corner is drawn. For 200x100, red covers x 0..50
        // and y 0..25. Writing at JPEG quality 90 shifts colours slightly, which is why the colour
        // checks allow a tolerance of 40.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width / 4f, height / 4f, red);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Shortcut that opens the editor on a 200x100 picked.jpg and returns just the activity.
     */
    static EditImageActivity openEditor(Context context) throws Exception {
        return openEditor(context, photo(context, "picked.jpg", 200, 100)).get();
    }

    /**
     * setup() runs create, start and resume. The idle afterwards lets the work the editor posts
     * while loading the photo run.
     */
    static ActivityController<EditImageActivity> openEditor(Context context, String picked) {
        Intent intent = new Intent(context, EditImageActivity.class).putExtra("SELECTED_PHOTOS", picked);
        ActivityController<EditImageActivity> editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        idle();
        return editor;
    }

    static void idle() {
        // Each call runs main-looper messages due within the next 300 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets worker threads and AsyncTasks finish, running what they post to the main thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms real sleep plus 300 ms of looper time: about 6 s real and 90 s
        // fake. It fails through assertTrue if the condition is still false after that.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks only at children the RecyclerView currently has attached, so a tool scrolled out of
     * view is reported as missing. The click goes to the item's wrapTool, not to the item itself.
     */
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

    /**
     * The tool adds MagicDialog under the tag "MagicDialog". The wait ends once the dialog's view
     * exists and its lstFunction list is visible.
     */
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
        // commit() writes synchronously, so the preference is stored before the editor reads it.
        // "filter,magic" should put those two tools first.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("main_toolbar", "filter,magic").commit();
        EditImageActivity activity = openEditor(app);

        Bitmap shown = photoView(activity).getCurrentBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        RecyclerView tools = activity.findViewById(R.id.rvTools);
        // Fourteen tools in all; the preference only changes their order.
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
        // Polls because the result arrives on the main thread only after background work has run.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String message = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The message names the tool through the remove_objects string.
        assertEquals(app.getString(R.string.error_people_not_found, app.getString(R.string.remove_objects)), message);
    }

    @Test
    public void filterHandsThePhotoToTheEngineEditorAndTakesItsResultFromMediaStore() throws Exception {
        ActivityController<EditImageActivity> editor = openEditor(app, photo(app, "picked.jpg", 200, 100));
        EditImageActivity activity = editor.get();
        tapTool(activity, "Filter");

        // Filter starts the engine for a result; the intent it sent is inspected here.
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.caltefen.photoeditor_core.PhotoEditorActivity", sent.getComponent().getClassName());
        // key_source must point at a file the editor actually wrote.
        assertTrue(new File(sent.getStringExtra("key_source")).isFile());
        assertEquals(app.getString(R.string.photo_res_factory), sent.getStringExtra("resclassname"));
        assertEquals(app.getString(R.string.admob_id), sent.getStringExtra("adId"));
        // Building the engine from that same intent checks that it starts on those extras without
        // finishing at once.
        PhotoEditorActivity engine = Robolectric.buildActivity(PhotoEditorActivity.class, sent).setup().get();
        idle();
        assertFalse(engine.isFinishing());

        // As the engine's SavingTask saves on SDK 29 and up: into MediaStore, its Uri the result.
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri saved = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The shadow resolver gets an output stream to collect the written bytes and a supplier
        // that replays them, so a later read of the Uri returns the saved JPEG.
        shadowOf(resolver).registerOutputStream(saved, stored);
        shadowOf(resolver).registerInputStreamSupplier(saved, () -> new ByteArrayInputStream(stored.toByteArray()));
        try (OutputStream out = resolver.openOutputStream(saved)) {
            // 1200x800, so the result can be told apart from the 200-wide original.
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The engine wraps the Uri string into its result intent under result_path_image_full.
        engine.setActivityResult(saved.toString());
        Intent result = shadowOf(engine).getResultIntent();
        assertTrue(result.getStringExtra("result_path_image_full").startsWith("content://media/external/images/media/"));

        // Delivers the engine's result to the editor. A width of 1200 shows the editor loaded the
        // MediaStore image.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, result);
        assertEquals(1200, photoView(activity).getCurrentBitmap().getWidth());

        // Turning the phone keeps the editor and the edit.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame holds only if the activity handles the change itself instead of being
        // recreated, and the edited bitmap must survive it.
        editor.configurationChange(turned);
        assertSame(activity, editor.get());
        assertEquals(1200, photoView(activity).getCurrentBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenUprightShowsUprightAndGoesToTheEngineUpright() throws Exception {
        // stored 600x400 with a red top-left corner and EXIF 5 (mirrored and turned): the corner
        // stays at the top left of the 400x600 upright photo
        String picked = photo(app, "portrait.jpg", 600, 400);
        ExifInterface exif = new ExifInterface(picked);
        // ORIENTATION_TRANSPOSE is EXIF value 5. saveAttributes rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE));
        exif.saveAttributes();
        EditImageActivity activity = openEditor(app, picked).get();

        Bitmap shown = photoView(activity).getCurrentBitmap();
        // The stored 600x400 picture is shown as 400x600 once the EXIF turn is applied.
        assertEquals(400, shown.getWidth());
        assertEquals(600, shown.getHeight());
        // In the upright picture the red corner covers x 0..100 and y 0..150, so pixel (20, 20)
        // must be red within the JPEG tolerance.
        assertEquals(255, Color.red(shown.getPixel(20, 20)), 40);
        tapTool(activity, "Filter");
        String source = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("key_source");
        // The file handed to the engine must already be upright: 600 high and red at the top left.
        Bitmap sent = BitmapFactory.decodeFile(source);
        assertEquals(600, sent.getHeight());
        assertEquals(255, Color.red(sent.getPixel(20, 20)), 40);
    }

    /** Strokes from (x0, y) to (x1, y), in fractions of the picture drawn fitted in the view. */
    private static void stroke(PhotoEditorView view, Bitmap picture, float x0, float x1, float y) {
        // Fits the picture inside the view and centres it. For example, a 1000x1600 view with a
        // 100x400 picture gives scale min(10, 4) = 4, a drawn size of 400x1600, left 300 and top
        // 0. Then x0 = 0.1 maps to 300 + 0.1 * 400 = 340.
        float scale = Math.min((float) view.getWidth() / picture.getWidth(), (float) view.getHeight() / picture.getHeight());
        float left = (view.getWidth() - picture.getWidth() * scale) / 2;
        float top = (view.getHeight() - picture.getHeight() * scale) / 2;
        // Three events along the line: down at x0, a move at the midpoint, and up at x1, with
        // event times 0, 1 and 2 ms.
        float[] xs = {x0, (x0 + x1) / 2, x1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i],
                    left + xs[i] * picture.getWidth() * scale, top + y * picture.getHeight() * scale, 0));
        }
        // Lets the view handle anything it posted in response to the touch.
        idle();
    }

    private static boolean marked(Bitmap mask, float x, float y) {
        // Reads the mask at a fraction of its size, truncated to whole pixels, and counts alpha
        // above 128 as marked. For example, (0.25, 0.75) on a 100x400 mask reads pixel (25, 300).
        return Color.alpha(mask.getPixel((int) (x * mask.getWidth()), (int) (y * mask.getHeight()))) > 128;
    }

    /** Keeps the mask that Remove object hands to the inpainting. */
    @Implements(AmniXSkinSmooth.class)
    public static class ShadowInpaint {
        /**
         * Static so the test can read it after the inpainting call; each call replaces it.
         */
        static Bitmap mask;

        @Implementation
        protected void startInpaint(Bitmap src, Bitmap mask, Bitmap dst) {
            // Copied at call time, so later changes to the bitmap that was passed in do not alter
            // what the test checks.
            ShadowInpaint.mask = mask.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi", shadows = ShadowInpaint.class,
            instrumentedPackages = "com.amnix.skinsmoothness")
    public void removeObjectGetsTheTwoStrokesAsAMaskOverThatRegionOfThePicture() throws Exception {
        // A tall 100x400 picture, so it is fitted by height and the view's height sets its drawn
        // scale.
        EditImageActivity activity = openEditor(app, photo(app, "tall.jpg", 100, 400)).get();
        MagicDialog magic = openMagic(activity);
        magic.requireView().findViewById(R.id.wrapRemoveObject).performClick();
        idle();
        PhotoEditorView view = magic.requireView().findViewById(R.id.photoEditorView);
        // The strokes are scaled against this bitmap, the picture the view draws.
        Bitmap picture = view.getGLSurfaceView().getBitmap();

        // The first stroke swaps the hint for the remove button, which changes the view's height
        // and so the tall picture's drawn size.
        stroke(view, picture, 0.1f, 0.4f, 0.25f);
        // stroke() works out the fit again on each call, so the second stroke uses the view's new
        // height.
        stroke(view, picture, 0.6f, 0.9f, 0.75f);
        View remove = magic.requireView().findViewById(R.id.resetWaist);
        // resetWaist is the remove button here. Its going GONE is the signal that removal has run.
        remove.performClick();
        waitUntil(() -> remove.getVisibility() == View.GONE);

        Bitmap mask = ShadowInpaint.mask;
        // The mask matches the picture's width, so the same fractions locate the strokes in both.
        assertEquals(picture.getWidth(), mask.getWidth());
        // Each point is the middle of one stroke: x 0.25 on stroke 1 at height 0.25, and x 0.75 on
        // stroke 2 at height 0.75.
        assertTrue("stroke 1", marked(mask, 0.25f, 0.25f));
        assertTrue("stroke 2", marked(mask, 0.75f, 0.75f));
        // The two empty quadrants and a point between the strokes must stay unmarked, so the
        // strokes were neither shifted nor joined.
        assertFalse(marked(mask, 0.75f, 0.25f) || marked(mask, 0.25f, 0.75f) || marked(mask, 0.25f, 0.5f));
    }

    @Test
    public void premiumBackgroundUnlocksWithARewardedAdAndReplacesThePhoto() throws Exception {
        EditImageActivity activity = openEditor(app);
        // Kept by reference; the later checks compare bitmap identity with it.
        Bitmap before = photoView(activity).getCurrentBitmap();
        MagicDialog magic = openMagic(activity);

        magic.requireView().findViewById(R.id.wrapBackground).performClick();
        RecyclerView backgrounds = magic.requireView().findViewById(R.id.recyclerViewPicker);
        // Waits for more than three background tiles and a visible save button, so tile 3 exists
        // before it is tapped.
        waitUntil(() -> backgrounds.getChildCount() > 3
                && magic.requireView().findViewById(R.id.imgSave).getVisibility() == View.VISIBLE);
        // Tile 3 is premium: (3 - 0 pushed backgrounds) % 3 == 0.
        backgrounds.getChildAt(3).findViewById(R.id.imageView).performClick();
        // The premium marker shows that the chosen tile needs unlocking.
        waitUntil(() -> magic.requireView().findViewById(R.id.imgPremium).getVisibility() == View.VISIBLE);

        // Confirming a premium background opens the unlock dialog instead of applying the
        // background.
        magic.requireView().findViewById(R.id.img_positive).performClick();
        idle();
        DialogFragment unlock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog");
        assertNotNull(unlock);
        // The editor's photo is still the same bitmap object until the unlock completes.
        assertTrue(photoView(activity).getCurrentBitmap() == before);

        unlock.requireView().findViewById(R.id.unlock).performClick();
        idle();
        // Tapping unlock shows the rewarded ad as the latest dialog. Dismissing it must let the
        // background be applied.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        // Polls until the editor shows a new bitmap; the unlock dialog must be gone by then.
        waitUntil(() -> photoView(activity).getCurrentBitmap() != before);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog"));
    }
}
