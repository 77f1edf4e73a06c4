/*
 * Opens PhotoEditorActivity in Robolectric with native graphics on a JPEG written in setUp, and
 * checks the work around the GL renderer: loading and turning the photo, the toolbars, the edit
 * queue's JSON and undo, crop framings, the watermark and the paywall. A few tests build renderer
 * pieces, enhances or the crop tool directly instead of going through the activity. Purchases go
 * through the shared BillingClientLifecycle's LiveData, and tearDown clears it so that one test's
 * purchase does not reach the next. The GLUtils shadow replaces texture uploads, so the renderer
 * can run without a GL context.
 */
package com.caltefen.photoeditor_core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.caltefen.billinglib.ui.PaywallActivity;
import com.caltefen.photoedit_enhance.BrightnessContrastEnhance;
import com.caltefen.photoedit_enhance.SharpenEnhance;
import com.caltefen.photoedit_touch_enhance.LineTiltShift;
import com.caltefen.photoeditor_core.renderer.CropTool;
import com.caltefen.photoeditor_core.renderer.GLRenderer;
import com.caltefen.photoeditor_core.renderer.IActionQueue;
import com.caltefen.photoeditor_core.renderer.ICropPicture;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceView;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The engine editor PhotoEditorActivity, opened from a photo file as its hosts open it. GL
 * does not draw here: the tests cover what the editor does around the renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
    /**
     * The application context, and the photo file that setUp writes to its cache directory before
     * each test.
     */
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty())
            FirebaseApp.initializeApp(app);
        // A 3000x2000 photo with a red top-left corner, taken with the camera turned (EXIF 6).
        Bitmap picture = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red square covers the top-left 600 by 600 pixels, a fifth of the width, so it stays
        // recognisable after scaling and turning.
        canvas.drawRect(0, 0, 600, 600, red);
        photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A quality-90 JPEG shifts colours slightly, which is why pixels are later sorted with
            // nearest instead of being compared exactly.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written after compressing, because Bitmap.compress writes no
        // EXIF; saveAttributes then rewrites the file in place.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    @After
    public void tearDown() {
        setPurchases(null);
    }

    private PhotoEditorActivity openEditor() {
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(PhotoEditorActivity.KEY_SOURCE, photo.getAbsolutePath())
                .putExtra(PhotoEditorActivity.RES_CLASS_NAME, app.getString(com.caltefen.photoeditor.R.string.photo_res_factory))
                .putExtra(PhotoEditorActivity.KEY_AD_ID, "ad-unit");
        // setup takes the activity through create, start and resume, and idling the main looper
        // then runs the work posted while it opened.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * The cast lets the test push a value into the purchases LiveData; setValue needs the main
     * thread, which is the test thread here.
     */
    @SuppressWarnings("unchecked")
    private void setPurchases(List<Purchase> purchases) {
        ((MutableLiveData<List<Purchase>>) BillingClientLifecycle.getInstance(app).purchases).setValue(purchases);
    }

    /**
     * The GL view is expected to be the first child of the surface container.
     */
    private static PhotoGLSurfaceView glView(PhotoEditorActivity editor) {
        return (PhotoGLSurfaceView) ((ViewGroup) editor.findViewById(R.id.phedt_surface_container)).getChildAt(0);
    }

    private static Fragment toolbar(PhotoEditorActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.phedt_toolbars_container);
    }

    /**
     * Drains the application's queue of started activities until it finds a PaywallActivity
     * intent, discarding the others on the way, and returns null once the queue is empty. Because
     * it consumes what it reads, each call sees only the starts made since the previous call.
     */
    private Intent startedPaywall() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (PaywallActivity.class.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        return null;
    }

    @Test
    public void theEditorOpensAPhotoUprightAndScaledWithItsMainToolbar() {
        // A 3000x2000 photo turned by its EXIF tag becomes 2000x3000. Scaled to a longest side
        // between 1000 and 1200 with even sides, it keeps its 2:3 ratio, for example 800x1200.
        Bitmap loaded = PhotoEditorActivity.loadBitmap(app, photo.getAbsolutePath(), 1200);
        assertNotNull(loaded);
        // Turned upright: 2000 wide becomes the height, the longer side at most 1200, sides even.
        assertTrue(loaded.getHeight() > loaded.getWidth());
        assertTrue(loaded.getHeight() <= 1200 && loaded.getHeight() >= 1000);
        assertEquals(0, loaded.getWidth() % 2);
        assertEquals(0, loaded.getHeight() % 2);
        assertEquals(2f / 3f, (float) loaded.getWidth() / loaded.getHeight(), 0.01f);
        // Turned clockwise, the red top-left corner lands top-right.
        assertEquals(Color.RED, nearest(loaded.getPixel(loaded.getWidth() - 20, 20)));
        assertEquals(Color.BLUE, nearest(loaded.getPixel(20, 20)));

        PhotoEditorActivity editor = openEditor();
        assertNotNull(glView(editor));
        assertTrue(toolbar(editor) instanceof MaintToolbarFragment);
        LinearLayout buttons = editor.findViewById(R.id.containerMainToolbar);
        // The main toolbar is expected to hold nine buttons, one for each tool checked in the next
        // test.
        assertEquals(9, buttons.getChildCount());
    }

    /**
     * Sorts a pixel into pure red or pure blue by its stronger channel, which tolerates the JPEG's
     * colour drift.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void eachMainToolOpensItsToolbar() {
        PhotoEditorActivity editor = openEditor();
        LinearLayout buttons = editor.findViewById(R.id.containerMainToolbar);
        // Effects, Text, Frames, Stickers, Grid, Collage, Enhance, Crop, Orient.
        Class<?>[] expected = {FiltersToolbarFragment.class, NotesToolbarFragment.class, FramesToolbarFragment.class,
                MultiStickerFragment.class, GridsToolbarFragment.class, CollageFragment.class,
                EnhancesToolbarFragment.class, CropToolbarFragment.class, RotationToolbarFragment.class};
        // The buttons' order must match the expected classes. Each button is clicked, its toolbar
        // is checked for a created view, and the toolbar is then popped off the back stack.
        for (int i = 0; i < expected.length; i++) {
            buttons.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tool = toolbar(editor);
            assertEquals(expected[i], tool.getClass());
            assertNotNull(expected[i].getSimpleName(), tool.getView());
            editor.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
            // After each pop the manager must report the same ID, 1000, before the next button is
            // tried.
            assertEquals(1000, editor.toolbarsManager.getCurrentToolbarID());
        }
    }

    @Test
    public void theEditQueueGoesToJsonAndBack() throws Exception {
        PhotoEditorActivity editor = openEditor();
        PhotoGLSurfaceView view = glView(editor);
        // The 800x1200 picture: a crop of its middle, a flip, a quarter turn and a filter.
        JSONArray operations = new JSONArray("[{\"name\":\"crop\",\"x1\":\"0.25\",\"x2\":\"0.75\",\"y1\":\"0.1\",\"y2\":\"0.9\"},"
                + "{\"name\":\"flip\",\"orientation\":\"h\"},{\"name\":\"rotation\",\"angle\":\"90\"},{\"name\":\"sepia\"}]");
        // The crop fractions and the other values go in as strings, the form in which the queue's
        // JSON carries them.
        JSONObject recipe = new JSONObject().put("operations", operations);
        // The recipe is expected to load. Afterwards the view's getOperationCount reads 3 while
        // the exported JSON holds all 4, and the undo test shows the same gap between one and two.
        assertTrue(view.JSONtoActionQueue(recipe));
        assertEquals(3, view.getOperationCount());

        JSONArray back = view.actionQueueToJSON("u", "h", "t", "s").getJSONArray("operations");
        assertEquals(4, back.length());
        JSONObject crop = back.getJSONObject(0);
        // Crop values come back as strings and are compared as floats within 0.001, so float
        // rounding inside the queue does not fail the test.
        assertEquals(0.25f, Float.parseFloat(crop.getString("x1")), 1e-3f);
        assertEquals(0.75f, Float.parseFloat(crop.getString("x2")), 1e-3f);
        assertEquals(0.1f, Float.parseFloat(crop.getString("y1")), 1e-3f);
        assertEquals(0.9f, Float.parseFloat(crop.getString("y2")), 1e-3f);
        assertEquals("h", back.getJSONObject(1).getString("orientation"));
        assertEquals("90", back.getJSONObject(2).getString("angle"));
        assertEquals("sepia", back.getJSONObject(3).getString("name"));
    }

    @Test
    public void undoReplaysAllButTheLastOperationOnTheGlThread() throws Exception {
        // Created only: no picture is loaded, so the replay runs without drawing.
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(PhotoEditorActivity.KEY_SOURCE, photo.getAbsolutePath())
                .putExtra(PhotoEditorActivity.RES_CLASS_NAME, app.getString(com.caltefen.photoeditor.R.string.photo_res_factory));
        // The activity is only created, not started or resumed, so no picture loads and undo's
        // replay runs without drawing.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).create().get();
        PhotoGLSurfaceView view = glView(editor);
        for (int i = 0; i < 2; i++)
            view.editorActionQueue.addOperation(view.editorActionQueue.createOperation(0));
        assertEquals(1, view.getOperationCount());
        shadowOf(editor).clickMenuItem(R.id.id_undo_action);
        // The replay runs on the GL thread, so the test polls every 20 ms, for up to 2 seconds,
        // until the count reaches 0.
        for (int wait = 0; wait < 100 && view.getOperationCount() != 0; wait++)
            Thread.sleep(20);
        assertEquals(0, view.getOperationCount());
        // After undo the view counts no operations, while the queue still holds both entries.
        assertEquals(2, view.editorActionQueue.getOperationsCount());
    }

    @Test
    public void cropFramingsKeepTheirProportionsInsideThePictureAndDoneQueuesTheCrop() {
        PhotoEditorActivity editor = openEditor();
        editor.toolbarsManager.showCropToolbar();
        shadowOf(Looper.getMainLooper()).idle();
        // The 800x1200 picture is 2 GL units wide and 3 high.
        int[] buttons = {R.id.phedt_free_framing_btn, R.id.phedt_square_framing_btn, R.id.phedt_3x4_framing_btn,
                R.id.phedt_9x16_framing_btn, R.id.phedt_4x3_framing_btn, R.id.phedt_16x9_framing_btn};
        // In GL units the picture spans -1..1 across and -1.5..1.5 up, and each framing takes the
        // largest rectangle of its ratio that fits. Square is 2 by 2, 3x4 is 2 by 8/3, 4x3 is 2 by
        // 1.5 and 16x9 is 2 by 1.125. 9x16 cannot be 2 wide, since that would need 32/9 of height,
        // so it is 3 high and 27/16 wide.
        float[][] sizes = {{2f, 3f}, {2f, 2f}, {2f, 8f / 3f}, {3f * 9f / 16f, 3f}, {2f, 1.5f}, {2f, 1.125f}};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            ICropPicture.CropRect rect = editor.cropPicture.getCropRect();
            assertEquals(sizes[i][0], rect.rightBorder - rect.leftBorder, 1e-4f);
            assertEquals(sizes[i][1], rect.topBorder - rect.bottomBorder, 1e-4f);
            // Every framing must also lie inside the picture's bounds.
            assertTrue(rect.leftBorder >= -1f && rect.rightBorder <= 1f && rect.bottomBorder >= -1.5f && rect.topBorder <= 1.5f);
        }
        // Done queues a crop with the last framing chosen, 16x9, so the queued rectangle is 1.125
        // high.
        shadowOf(editor).clickMenuItem(R.id.id_done_action);
        PhotoGLSurfaceView view = glView(editor);
        assertEquals(0, view.getOperationCount());
        ICropPicture.CropRect queued = ((IActionQueue.ICropOperation) view.editorActionQueue.getOperation(0)).getCurCropRect();
        assertEquals(1.125f, queued.topBorder - queued.bottomBorder, 1e-4f);
    }

    @Test
    public void savedPicturesCarryTheWatermarkAtTheBottomLeft() {
        PhotoEditorActivity editor = openEditor();
        Bitmap picture = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Bitmap marked = editor.addWatermark(picture);
        assertEquals(1000, marked.getWidth());
        assertEquals(600, marked.getHeight());
        // The top-right corner stays green. The bottom-left strip of 100 by 40 pixels, sampled
        // every 5 pixels for 160 samples, must have more than 20 changed pixels.
        assertEquals(Color.GREEN, marked.getPixel(990, 10));
        int changed = 0;
        for (int x = 0; x < 100; x += 5)
            for (int y = 560; y < 600; y += 5)
                if (marked.getPixel(x, y) != Color.GREEN) changed++;
        assertTrue(changed > 20);
    }

    @Test
    public void everyFifthFrameAndStickerOpensThePaywallUnlessPaid() throws Exception {
        PhotoEditorActivity editor = openEditor();
        editor.toolbarsManager.showFramesToolbar();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frames = editor.findViewById(R.id.phedt_frames_buttons_lo);
        // The fifth frame button, index 4, must start the paywall and the first must not;
        // startedPaywall empties the queue between the two checks.
        frames.getChildAt(4).performClick();
        assertNotNull(startedPaywall());
        frames.getChildAt(0).performClick();
        assertNull(startedPaywall());
        editor.getSupportFragmentManager().popBackStack();

        editor.toolbarsManager.showMultiStickersToolbar();
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker buttons sit in a nested layout: the toolbar's button layout holds a table,
        // and the table's first child holds the stickers.
        ViewGroup table = (ViewGroup) ((ViewGroup) toolbar(editor).getView().findViewById(R.id.phedt_toolbar_buttons_lo)).getChildAt(0);
        ViewGroup stickers = (ViewGroup) table.getChildAt(0);
        // Without a purchase, the tenth sticker starts the paywall.
        stickers.getChildAt(9).performClick();
        assertNotNull(startedPaywall());

        // A purchase of pe_lifetime, built from its JSON and a signature, is pushed through the
        // billing LiveData, after which the same sticker must not open the paywall.
        setPurchases(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"pe_lifetime\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        stickers.getChildAt(9).performClick();
        assertNull(startedPaywall());
    }

    @Test
    public void theRendererTurnsThenFlipsAsTheQueueReplaysIt() {
        // Done queues the turn, then the flip; undo replays them as two bakes in that order.
        float[] replay = new float[16];
        // Matrix.multiplyMM(out, lhs, rhs) computes lhs times rhs. On a column vector the
        // right-hand -90 degree model therefore applies first and the 0-degree model with its
        // first flag set applies second. The product must equal the single -90 degree model built
        // with that flag.
        Matrix.multiplyMM(replay, 0, GLRenderer.rotationModel(0f, true, false), 0, GLRenderer.rotationModel(-90f, false, false), 0);
        assertArrayEquals(replay, GLRenderer.rotationModel(-90f, true, false), 1e-6f);
    }

    /** Records the top-left pixel of each bitmap handed to the texture upload. */
    @Implements(GLUtils.class)
    public static class ShadowUpload {
        /**
         * The list is static, so it keeps every upload recorded while the shadow is active.
         */
        static final List<Integer> topLeft = new ArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The shadow makes no GL call; it only records the bitmap's pixel at (0, 0).
            topLeft.add(bitmap.getPixel(0, 0));
        }
    }

    @Test
    @Config(shadows = ShadowUpload.class)
    public void thePictureGoesToItsTexturesTopRowFirstAsCollagesAndStickersTakeThem() {
        Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(0, 0, Color.RED);
        GLRenderer renderer = new GLRenderer();
        renderer.setBitmap(picture, "photo");
        // onSurfaceCreated uploads the picture. Two uploads are expected, each with the red pixel
        // still at (0, 0), so neither upload turns the picture upside down.
        renderer.onSurfaceCreated(null, null);
        assertEquals(Arrays.asList(Color.RED, Color.RED), ShadowUpload.topLeft);
    }

    @Test
    public void sharpenStepButtonsChangeTheSharpnessAndRepaint() {
        SharpenEnhance sharpen = new SharpenEnhance(app);
        int[] repaints = {0};
        // The updater callback counts repaint requests.
        sharpen.setUpdeter(() -> repaints[0]++);
        View bar = sharpen.createToolBar();
        bar.findViewById(com.caltefen.photoeditor_filters.R.id.phedt_moreharpness_btn).performClick();
        // One click on the more-sharpness button takes the first option to 1 and requests exactly
        // one repaint.
        assertEquals(1, sharpen.getFilterOptions()[0].second);
        assertEquals(1, repaints[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedEnhanceOptionsComeBackAsTheyWereSaved() {
        BrightnessContrastEnhance light = new BrightnessContrastEnhance(app);
        // The brightness and contrast values set by name must come back in the same order with the
        // same values.
        light.setFilterOptions(new Pair[] {new Pair<>("value_brightness", 5), new Pair<>("value_contrast", 5)});
        assertEquals(5, light.getFilterOptions()[0].second);
        assertEquals(5, light.getFilterOptions()[1].second);

        // a tilt shift takes its options back before it has drawn, as the queue's replay hands them
        LineTiltShift tilt = new LineTiltShift(app);
        // The options are reset and then fed back from the tool's own getter before anything is
        // drawn, and the fourth value must read 0.2 afterwards.
        tilt.setFilterOptions(null);
        tilt.setFilterOptions(tilt.getFilterOptions());
        assertEquals(0.2f, (Float) tilt.getFilterOptions()[3].second, 1e-6f);
    }

    @Test
    public void aFreeCropCornerDraggedPastTheOtherSideStaysOnThePicture() {
        // no viewport set: screen x and y 0..1 span the picture's GL -1..1
        CropTool crop = new CropTool();
        crop.setLeftBorder(-1f);
        crop.setRightBorder(-0.5f);
        crop.setTopBorder(1f);
        crop.setBottomBorder(-1f);
        // Without a viewport the drag starts at screen x 0, which is the left border's GL x of -1,
        // and moves to screen x 1, GL x 1, past the right border at -0.5.
        crop.beginDrag(0f, 1f);
        crop.setBorders(1f, 1f);
        // The left border is expected to stay at -1, on the picture, instead of following the drag
        // across.
        assertEquals(-1f, crop.m_leftBorder, 1e-6f);
    }
}
