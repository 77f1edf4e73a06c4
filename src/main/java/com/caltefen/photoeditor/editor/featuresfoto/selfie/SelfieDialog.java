/*
 * Runs a full-screen dialog that retouches one selfie: the given bitmap is shown in a GL surface,
 * a copy scaled to the render viewport is sent to face detection, and the user then picks one of
 * eight tools (face reshape, bokeh, hair, lips, brows, skin, eyes, teeth). Picking a tool sets
 * selectedFunc and the sliders, and imageSegmentation runs the matching segmentation or skin
 * smoothing on a worker thread. That thread draws its result into the GL view and posts a message
 * to a main-looper handler, which hides the loading indicator or shows an error. The face tool
 * instead bends the image through a native deform wrapper, driven by stickers and touch drags.
 * Saving reads the GL surface back into a bitmap, passes it to OnBeautySave and makes it the new
 * working copy.
 */
package com.caltefen.photoeditor.editor.featuresfoto.selfie;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.AdmobHelp;
import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.editor.featuresfoto.EditorListener;
import com.caltefen.photoeditor.editor.filterscolor.DegreeSeekBar;
import com.caltefen.photoeditor.editor.filterscolor.FilterUtils;
import com.caltefen.photoeditor.editor.sticker.BeautySticker;
import com.caltefen.photoeditor.editor.sticker.BitmapStickerIcon;
import com.caltefen.photoeditor.editor.sticker.Sticker;
import com.caltefen.photoeditor.imagesegmentation.BaseImageSegmentation;
import com.caltefen.photoeditor.imagesegmentation.segmentation.BackgroundSegmentationProcessor;
import com.caltefen.photoeditor.imagesegmentation.segmentation.HairSegmentationProcessor;
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapParams;
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapUtils;
import com.caltefen.photoeditor.imagesegmentation.utils.SegmentationType;
import com.caltefen.photoeditor.main.BaseDialog;
import com.caltefen.photoeditor.main.adapter.ToolType;
import com.caltefen.photoeditor.mlkit.TypePosition;
import com.caltefen.photoeditor.mlkit.VisionImageProcessor;
import com.caltefen.photoeditor.mlkit.facedetector.FaceDetectorProcess;
import com.caltefen.photoeditor.util.ColorUtils;
import com.caltefen.photoeditor.util.SharePreferenceUtil;
import com.caltefen.photoeditor.view.PhotoEditorView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Implements ColorSelectListener so the ColorAdapter built in initColorAdapter can report a tapped
 * swatch through colorSelected.
 */
public class SelfieDialog extends BaseDialog implements ColorAdapter.ColorSelectListener {

    private PhotoEditorView photoEditorView;
    private RelativeLayout wrapFace;
    private RelativeLayout wrapBackground;
    private RelativeLayout wrapHair;
    private RelativeLayout wrapLips;
    private RelativeLayout wrapBrows;
    private RelativeLayout wrapSkin;
    private RelativeLayout wrapEye;
    private RelativeLayout wrapTeeth;
    private TextView tvFace, tvBackground, tvHair, tvLips, tvBrows, tvSkin, tvEye, tvTeeth, tvBottomTitle;
    private RecyclerView rvColor;
    private FirebaseAnalytics analytics;
    private Bitmap bitmap;
    private SeekBar intensitySmooth;
    private SeekBar seekBarColor;
    private DegreeSeekBar intensityTwoDirection;
    /**
     * When true, the brows and teeth tools save without opening the paywall, and showAdsBanner
     * hides the banner.
     */
    private Boolean isPremium = false;
    private List<Retouch> lstRetouch;
    private LinearLayout funcs;
    private ViewGroup viewGroup;
    /**
     * Created on the main looper by initHandler in onResume and set to null by
     * stopBackgroundThread in onPause. Worker code checks it for null before sending, except in
     * boundBox and blockFunction.
     */
    private Handler handler;

    /**
     * Starts at 7. showAdjustFace sets it to 4, and the slider's face-deform branch only runs when
     * it is 4.
     */
    private int currentType = 7;
    /**
     * Holds only the most recent worker. Each imageSegmentation call replaces it, so
     * stopBackgroundThread joins just that last thread.
     */
    private Thread backgroundThread;
    private VisionImageProcessor faceProcessor;
    private LinearLayout colorPicker;
    private ImageGLSurfaceView glSurfaceView;
    private LinearLayout magicLayout;
    private LinearLayout lstFunction;
    private LinearLayout adsLayout;
    /**
     * Stays null until the GL-thread setup in onCreateView creates it and onDestroy releases it,
     * so every lambda that touches it checks for null first.
     */
    private CGEDeformFilterWrapper mDeformWrapper;

    /**
     * The factor that fits the bitmap into the render viewport. A value below 1 shrinks the size
     * passed to CGEDeformFilterWrapper.create.
     */
    private float scaling = 1;
    boolean isCloseDialog;

    /**
     * The last touch point of a beauty drag. onTouchDragForBeauty moves it forward after each
     * segment, so one long drag becomes a chain of short deform strokes.
     */
    private float startX;
    private float startY;

    /**
     * Commits the rendered result. It blocks touches and shows loading on the main thread,
     * captures the GL surface in the background, and then on the main thread installs the capture,
     * resets the deform mesh, notifies the callback and returns to the tool list.
     */
    class SaveCurrentState extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Touches stay blocked while the surface is captured, so no tool or image can change
            // mid-save. onPostExecute clears the flag on both the success path and the failure
            // path.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            showLoading(getContext(), true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // One-element arrays let the anonymous callback hand its results to this method,
            // because a lambda or inner class can only capture locals that are effectively final.
            final Bitmap[] tmpBitmap = {null};
            final boolean[] failed = {false};
            photoEditorView.saveGLSurfaceViewAsBitmap(new com.caltefen.photoeditor.view.OnSaveBitmap() {
                @Override
                public void onBitmapReady(Bitmap saveBitmap) {
                    tmpBitmap[0] = saveBitmap;
                }

                @Override
                public void onFailure(Exception e) {
                    failed[0] = true;
                }
            });

            // Waits until onBitmapReady has filled the result slot or onFailure has been called,
            // checking every 100 ms. After a failure the result stays null.
            while (tmpBitmap[0] == null && !failed[0]) {
                try {
                    Thread.sleep(100); // Sleep for a short period to wait for the bitmap to be ready
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return tmpBitmap[0];
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result means the capture failed. Only the loading indicator and the touch
            // block are undone, and the current tool stays open.
            if (bitmap == null) {
                showLoading(getContext(), false);
                try {
                    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } catch (Exception e) {
                }
                return;
            }
            // Installing the capture as the editor's source makes the applied effect the starting
            // image for the next tool.
            photoEditorView.setImageSource(bitmap);
            showLoading(getContext(), false);
            try {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
            }

            // Restoring the deform mesh after the flush removes the accumulated reshape strokes,
            // because the saved bitmap already contains them.
            glSurfaceView.flush(true, () -> {
                if (mDeformWrapper != null) {
                    mDeformWrapper.restore();
                    glSurfaceView.requestRender();
                }
            });

            // Index -1 means no tool was open, so saving from the tool list also closes the
            // dialog. The callback below still receives the bitmap.
            if (selectedFuncIndex == -1) {
                SelfieDialog.this.dismiss();
            }
            onBeautySave.onBeautySave(bitmap);

            // Rebuilds the working copy at viewport size from the committed image. It stays in the
            // same coordinate space as the face-detector positions that boundBox and
            // showAdjustFace read.
            SelfieDialog.this.scaledBitmap = Bitmap.createScaledBitmap(bitmap, glSurfaceView.getRenderViewport().width, glSurfaceView.getRenderViewport().height, true);
            // selectFunction(-1) restores the tool list and the back icon. hideAllFunction then
            // hides the sliders and picker and removes the face stickers.
            selectFunction(-1);
            hideAllFunction();
        }
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once.
     */
    private void saveCurrentState() {
        SaveCurrentState saveCurrentState = new SaveCurrentState();
        saveCurrentState.execute();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Set here rather than in onCreate because the dialog and its window exist by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Dispatches on selectedFunc: BOKEH blurs the background, FACE_SKIN smooths the skin, and
     * every other type (hair, lips, brows, eyes, teeth) goes to segmentHair with the current
     * opacity. run is synchronized on this one shared Runnable, so overlapping threads started by
     * repeated taps run one after another.
     */
    private final Runnable imageSegment = new Runnable() {
        @Override
        public synchronized void run() {
            if(SegmentationType.BOKEH == selectedFunc) {
                segmentBackground();
            } else  if(SegmentationType.FACE_SKIN == selectedFunc) {
                // The stored slider value is doubled. For example, progress 60 gives strength 120
                // for startFullBeauty.
                smoothSkin(smoothSkin*2);
            } else {
                segmentHair(opacity);
            }
        }
    };

    /**
     * Starts a fresh thread on every call. Completion comes back through handler, never through a
     * return value.
     */
    public void imageSegmentation() {
        backgroundThread = new Thread(imageSegment);
        backgroundThread.start();
    }

    /**
     * Sizes the tool buttons so 5.5 of them fit across the screen. For example, a width of 1080 px
     * gives 196.36, which onCreateView truncates to 196. If reading the resources throws, it
     * returns 158.
     */
    private float itemWidth(Context context){
        try {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            return screenWidth / 5.5f;
        } catch (Exception e) {
            return 158f;
        }
    }

    //mark the selected function, or show all function items again when index is -1
    void selectFunction(int index) {
        // selectedFuncIndex must be assigned before isPremiumFeature runs, because that check
        // reads it. The save and compare buttons only show while a tool is open.
        selectedFuncIndex = index;
        imgSave.setVisibility(index == -1 ? View.INVISIBLE : View.VISIBLE);
        compare.setVisibility(index == -1 ? View.INVISIBLE : View.VISIBLE);
        imgPremium.setVisibility(isPremiumFeature() ? View.VISIBLE : View.INVISIBLE);

        //hide all sub function item except current selected
        for (int i = 0; i < lstRetouch.size(); i++) {
            Retouch r = lstRetouch.get(i);
            // lstRetouch is filled in FACE..TEETH order, so position i holds the Retouch whose id
            // is i. When a tool is chosen, its own container keeps its current visibility and
            // every other container becomes INVISIBLE.
            if (i == index) {
                lstFunction.setVisibility(View.GONE);
                imgClose.setImageResource(R.drawable.ic_close);
            } else if (index == -1) {
                r.container.setVisibility(View.VISIBLE);
                lstFunction.setVisibility(View.VISIBLE);
                imgClose.setImageResource(R.drawable.ic_back);
                // getString needs an attached context, so the title is only reset while the
                // fragment is attached.
                if(getContext() != null){
                    setBottomTitle(getString(R.string.selfie));
                }
            } else {
                r.container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * These indices serve as positions in lstRetouch, as Retouch ids, as values of
     * selectedFuncIndex, and as the entries of premiumFeatures.
     */
    static final int FACE = 0;
    static final int BACKGROUND = 1;
    static final int HAIR = 2;
    static final int LIPS = 3;
    static final int BROWS = 4;
    static final int SKIN = 5;
    static final int EYES = 6;
    static final int TEETH = 7;
    private ColorAdapter adapter;
    private ImageView imgPremium;
    private ImageView imgSave, imgClose;
    private ImageView face;
    private ImageView background;
    private ImageView hair;
    private ImageView lips;
    private ImageView brows;
    private ImageView skin;
    private ImageView eye;
    private ImageView teeth;
    /**
     * Shared with the worker thread, which reads it in segmentHair. The show* methods and
     * onStopTrackingTouch write it. For EYES it holds the raw slider progress (1 to 20); for the
     * other types it holds a fraction such as 0.7.
     */
    private float opacity = 0.8f;
    /**
     * A hex string for Color.parseColor. When it is null, segmentHair passes the Lab value {0, 0,
     * 0}.
     */
    private String selectedColor;
    /**
     * The face-centred crop in scaledBitmap coordinates, written only by a successful boundBox
     * call. A failed call leaves the previous value in place.
     */
    private BitmapParams cropBitmapParams;
    /**
     * One processor, created lazily on the worker thread, serves hair, lips, brows, eyes, teeth
     * and the skin mask. The slider handlers treat a non-null value as proof that a first pass has
     * run.
     */
    private BaseImageSegmentation hairSegmentationProcessor;
    private final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();
    private BaseImageSegmentation backgroundSegmentationProcessor;
    private SegmentationType selectedFunc;
    /**
     * The blurred bokeh mask that setBlurEffect uses to blend the blurred image with the sharp one
     * on every slider move.
     */
    private Bitmap segmentationBitmap;
    /**
     * The working copy at render-viewport size. Every segmentation and face-detection call uses
     * it, so their coordinates agree.
     */
    private Bitmap scaledBitmap;
    /**
     * Raw slider progress, copied in onStopTrackingTouch and doubled when passed to smoothSkin.
     */
    private int smoothSkin = 0;
    private ImageView compare;



    private EditorListener listener;
    /**
     * -1 means the tool list is showing and no tool is open.
     */
    private int selectedFuncIndex = -1;
    private int[] premiumFeatures = {BROWS, TEETH};
    private OnBeautySave onBeautySave;

    /**
     * A linear scan of premiumFeatures. The value -1 never matches, so the tool list itself never
     * counts as premium.
     */
    private boolean isPremiumFeature() {
        for (int f : premiumFeatures) {
            if (selectedFuncIndex == f) {
                return true;
            }
        }
        return false;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPremiumMode(Boolean premium) {
        this.isPremium = premium;
    }

    /**
     * Converts the chosen colour to Lab and computes the face crop, then processes scaledBitmap at
     * size 512 with that crop and opacity. A failed crop returns early; boundBox has already
     * posted 102. Any exception is logged to Crashlytics and still posts a message, so the loading
     * indicator is hidden.
     */
    private void segmentHair(float opacity) {
        try {
            if (hairSegmentationProcessor == null) {
                hairSegmentationProcessor = new HairSegmentationProcessor(getActivity());
            }
            double[] color;
            if (selectedColor == null){
                color = new double[]{0.0, 0.0, 0.0};
            }else {
                // For example, the "#FFFFFF" preset from showTeeth gives r = g = b = 255 before
                // the Lab conversion.
                int c = Color.parseColor(selectedColor);
                color = ColorUtils.rgbToLab(Color.red(c), Color.green(c), Color.blue(c));
            }
            if (!boundBox(selectedFunc)) return;
            Bitmap b = hairSegmentationProcessor.process(scaledBitmap, 512, selectedFunc, color, cropBitmapParams, opacity);
            photoEditorView.getGLSurfaceView().setImageBitmap(b);
            obtainMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("segmentHair error");
            obtainMessage();
        }
    }

    /**
     * Sends a message with what 0. The handler treats it as plain completion and only hides the
     * loading indicator.
     */
    private void obtainMessage() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Builds a square crop around the detected face: the longer side of the box is scaled by 3.0
     * for hair and by 1.8 for every other type, then centred and clamped. For example, a 200x160
     * box centred at (300,400) in a 540x500 image gives side 360, spanning 120..480 and 220..580.
     * Clamping the bottom to 499 yields params (120,220,360,279).
     */
    private boolean boundBox(SegmentationType selectedFunc) {
        Pair<Integer, Integer> boundBox = getRectPos(TypePosition.BOUND_BOX_WIDTH_HEIGHT);
        Pair<Integer, Integer> boundBoxCenter = getRectPos(TypePosition.BOUND_BOX_CENTER);

        // A zero coordinate is read as "no face found". Message 102 makes the handler call
        // blockFunction, which hides the colour picker and posts 101 to show the error dialog.
        if (boundBoxCenter.getFirst() == 0 || boundBox.getFirst() == 0){
            handler.sendMessage(handler.obtainMessage(102));
            return false;
        }

        // Uses the longer side of the box, so the crop is square and covers the whole box before
        // scaling.
        int squareSize = boundBox.getFirst() > boundBox.getSecond() ? boundBox.getFirst() : boundBox.getSecond();

        float scaleFactor = 3.0f;

        if(selectedFunc != SegmentationType.HAIR){
            scaleFactor = 1.8f;
        }

        int adjustedSquareSize =  (int) (squareSize * scaleFactor);

        int posX = boundBoxCenter.getFirst();
        int posY = boundBoxCenter.getSecond();

        int halfSquareSize = adjustedSquareSize / 2;
        int posXLeft = posX - halfSquareSize;
        int posYTop = posY - halfSquareSize;
        int posXRight = posX + halfSquareSize;
        int posYBottom = posY + halfSquareSize;

        // Each edge is clamped into 0..size-1. The width and height computed below therefore never
        // extend past the bitmap.
        if (posXLeft < 0) posXLeft = 0;
        if (posYTop < 0) posYTop = 0;
        if (posXRight < 0) posXRight = 0;
        if (posYBottom < 0) posYBottom = 0;

        if (posXLeft >= scaledBitmap.getWidth()) posXLeft = scaledBitmap.getWidth() - 1;
        if (posXRight >= scaledBitmap.getWidth()) posXRight = scaledBitmap.getWidth() - 1;
        if (posYTop >= scaledBitmap.getHeight()) posYTop = scaledBitmap.getHeight() - 1;
        if (posYBottom >= scaledBitmap.getHeight()) posYBottom = scaledBitmap.getHeight() - 1;

        cropBitmapParams = new BitmapParams(posXLeft, posYTop, posXRight - posXLeft, posYBottom - posYTop);

        return true;
    }

    /**
     * Segments the whole working copy at size 513 with the fixed crop (0,0,513,513). It softens
     * the mask with blur radius 4.0, then draws a first preview at intensity 10 and sets the
     * slider to 5.
     */
    private void segmentBackground() {
        if (backgroundSegmentationProcessor == null) {
            backgroundSegmentationProcessor = new BackgroundSegmentationProcessor(getActivity());
        }
        double[] color = new double[3];
        BitmapParams bitmapParams = new BitmapParams(0, 0, 513, 513);
        Bitmap bitmap = backgroundSegmentationProcessor.process(scaledBitmap, 513, selectedFunc, color, bitmapParams, null);
        segmentationBitmap = bitmap;
        // The mask is blurred once here rather than on each slider move, so setBlurEffect only
        // re-blurs the photo.
        segmentationBitmap = FilterUtils.getBlurImageFromBitmap(segmentationBitmap, 4.0f);
        setBlurEffect(10);
        intensitySmooth.setProgress(5);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * The first call computes the crop, creates the processor and runs a FACE_SKIN pass to produce
     * the mask. When the processor already exists, that step is skipped and getMaskByte reads the
     * FACE_SKIN mask from it. The result is drawn into the GL view and a completion message is
     * posted.
     */
    private void smoothSkin(int ss) {
        if (hairSegmentationProcessor == null) {
            double[] color = new double[3];
            boundBox(SegmentationType.FACE_SKIN);
            // When boundBox found no face it has already posted 102, so this returns without
            // sending another message.
            if (cropBitmapParams == null) return;
            hairSegmentationProcessor = new HairSegmentationProcessor(getActivity());
            hairSegmentationProcessor.process(scaledBitmap, 512, SegmentationType.FACE_SKIN, color, cropBitmapParams, null);
        }

        if (cropBitmapParams == null && handler != null) {
            handler.sendMessage(handler.obtainMessage(102));
            return;
        }

        byte[] b = hairSegmentationProcessor.getMaskByte(SegmentationType.FACE_SKIN);

        // s and e are the right and bottom edges. For example, crop (120,220,360,279) gives 120,
        // 220, 480 and 499.
        int pX = cropBitmapParams.getPosX();
        int pY = cropBitmapParams.getPosY();
        int s = cropBitmapParams.getPosX() + cropBitmapParams.getWidth();
        int e = cropBitmapParams.getPosY() + cropBitmapParams.getHeight();

        // The shared skin-smoothing singleton is driven in this order: store the image, initialise
        // with mask and rectangle, run, uninitialise, then fetch the result bitmap.
        amniXSkinSmooth.storeBitmap(scaledBitmap, false);
        amniXSkinSmooth.initSdk(b, pX, pY, s, e);
        amniXSkinSmooth.startFullBeauty(ss,0);
        amniXSkinSmooth.unInitSdk();
        Bitmap tempBitmap = amniXSkinSmooth.getBitmapAndFree();
        photoEditorView.getGLSurfaceView().setImageBitmap(tempBitmap);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Blurs the full working copy at scale 0.5 with the given intensity. It then combines the
     * blurred copy and the sharp copy through segmentationBitmap, so the slider value 0..15 sets
     * the blur strength.
     */
    private void setBlurEffect(int intensity) {
        Log.d("dddd", "intens:" + intensity);
        Bitmap blurBitmap = FilterUtils.getFastlurImageFromBitmap(scaledBitmap,0.5f, intensity);
        Bitmap bitmap = BitmapUtils.INSTANCE.combBitmapsWithMask(blurBitmap, scaledBitmap, segmentationBitmap);
        photoEditorView.getGLSurfaceView().setImageBitmap(bitmap);
    }

    /**
     * Hides the colour picker and posts 101, so the error dialog comes from the main-thread
     * handler.
     */
    private void blockFunction(SegmentationType selectedFunc) {
        colorPicker.setVisibility(View.GONE);
        handler.sendMessage(handler.obtainMessage(101));
    }

    /**
     * Marks a tool as unavailable: it swaps the icon, sets the edit text colour and disables
     * clicks on its container.
     */
    private void disableFunc(ImageView img, TextView txt, RelativeLayout rootView, int drawable) {
        img.setImageResource(drawable);
        txt.setTextColor(getResources().getColor(R.color.text_color_edit));
        rootView.setEnabled(false);
    }

    /**
     * Needs faceProcessor, which fetchFaceDetector creates on the GL thread after the image is
     * loaded.
     */
    private Pair<Integer, Integer> getRectPos(TypePosition pos) {
        return faceProcessor.getPositions(pos);
    }

    /**
     * onBeautySave receives each committed bitmap. features receives tracking names:
     * "<tool>_selected" with false when a tool is opened, and "<title>_apply" with true when it is
     * saved.
     */
    public interface OnBeautySave {
        public void onBeautySave(Bitmap b);
        public void features(String trackingName, boolean apply);
    }

    /**
     * Discards the uncommitted preview. reset redraws the current bitmap, rebuilds scaledBitmap
     * and clears the deform mesh, and then the tool list returns.
     */
    public void closeFeature() {
        reset();
        hideAllFunction();
        selectFunction(-1);
    }

    /**
     * Logs the apply event for the open tool before the save task starts, so the event is sent
     * even if the capture then fails.
     */
    public void imgSave() {
        SelfieDialog.this.sendEventApply(selectedFunc);
        saveCurrentState();
    }

    /**
     * Finds the Retouch whose id matches the open tool and passes its title, its unselected icon
     * and a formatted dialog title to listener.unlockFeature. selectedFunc must be set, which the
     * paywall path ensures, since it only runs for an open premium tool.
     */
    private void openPaywall() {
        if (listener != null) {
            for (int i = 0; i < lstRetouch.size(); i++) {
                Retouch r = lstRetouch.get(i);
                if (r.id == selectedFuncIndex) {
                    listener.unlockFeature(selectedFunc.getTitle(), r.drawableUnselected, getString(R.string.unlock_dialog_title, r.textView.getText().toString()), ToolType.SELFIE);
                    break;
                }
            }
        }
    }

    /**
     * A null type sends nothing. For example, HAIR sends its title followed by "_apply" to both
     * the callback and Firebase.
     */
    private void sendEventApply(SegmentationType seg) {
        if (seg != null) {
            onBeautySave.features(seg.getTitle() + "_apply", true);
            sendEvent(seg.getTitle() + "_apply");
        }
    }

    /**
     * Rebuilds the working copy from the editor's current bitmap, so later segmentation ignores
     * the discarded preview.
     */
    private void reset() {
        Bitmap bm = photoEditorView.getCurrentBitmap();
        photoEditorView.getGLSurfaceView().setImageBitmap(bm);
        scaledBitmap = Bitmap.createScaledBitmap(bm, glSurfaceView.getRenderViewport().width, glSurfaceView.getRenderViewport().height, true);
        this.glSurfaceView.flush(true, () -> {
            if (mDeformWrapper != null) {
                mDeformWrapper.restore();
                this.glSurfaceView.requestRender();
            }
        });
    }

    /**
     * Hides the slider and picker panels, shows the tool list panel, and removes the face stickers
     * left by showAdjustFace.
     */
    private void hideAllFunction() {
        magicLayout.setVisibility(View.GONE);
        colorPicker.setVisibility(View.GONE);
        funcs.setVisibility(View.VISIBLE);
        photoEditorView.removeAllStickers();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs on every start, making the dialog window fill the screen over a black
            // background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    /**
     * Built once and reused until stopBackgroundThread clears it. Message 101 shows a
     * non-cancelable error whose OK button closes the tool. Message 102 goes through
     * blockFunction, which posts 101. Every message, including the completion message with what 0,
     * ends by hiding the loading indicator.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 101) {
                        showErrorDialog("selfie_error_notfound",false, getString(R.string.error_selfie_not_found));
                    } else if (msg.what == 102) {
                        SelfieDialog.this.blockFunction(selectedFunc);
                    }
                    showLoading(false);
                }
            };
        }
    }

    /**
     * Logs the event first. When isCancel is false, the dialog cannot be cancelled and OK also
     * closes the open tool; when it is true, OK only dismisses.
     */
    private void showErrorDialog(String s, Boolean isCancel, String message){
        sendEvent(s);
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if(!isCancel){
                        closeFeature();
                    }
                    dialog.dismiss();
                })
                .setCancelable(isCancel)
                .create()
                .show();
    }

    /**
     * One listener serves both sliders, which are told apart by identity. Only bokeh and face
     * react while the slider moves; every other type waits for onStopTrackingTouch, because a
     * segmentation run starts a worker thread.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (seekBar == intensitySmooth) {
                if(selectedFunc == SegmentationType.BOKEH){
                    setBlurEffect(intensitySmooth.getProgress());
                }else if (selectedFunc == SegmentationType.FACE) {
                    // scroll is 7, the middle of the 0..14 range that showAdjustFace sets.
                    // Progress 10 gives +3, which pushes the edges outward three times; progress 4
                    // gives -3, which pulls them inward three times.
                    int effectIntensity = i - scroll;
                    TextureRenderer.Viewport viewport = glSurfaceView.getRenderViewport();
                    float viewPortWidth = viewport.width;
                    float viewPortHeight = viewport.height;
                    if(currentType == 4){
                        glSurfaceView.lazyFlush(true,() -> {
                            if (mDeformWrapper == null) {
                                return;
                            }

                            // Restoring first means each slider position is applied to the
                            // undeformed mesh. Without it, strokes from earlier positions would
                            // add up as the slider moves.
                            mDeformWrapper.restore();

                            for (Sticker sticker : photoEditorView.getStickers()) {
                                BeautySticker beautySticker = (BeautySticker) sticker;
                                PointF centerStart = beautySticker.getMappedCenterPoint2();
                                // A sticker without a mapped centre ends the whole queued pass, so
                                // any stickers after it are not deformed.
                                if(centerStart == null) return;

                                RectF bound = beautySticker.getMappedBound();
                                // Half the sticker radius is the length of each stroke. The full
                                // radius is passed as the brush size.
                                int radius = beautySticker.getRadius()/2;

                                //Right point
                                float rXStartCut2 = ((bound.right + centerStart.x)/2);
                                // The x cut points sit halfway from the right edge to the centre
                                // and a quarter of the way. For example, right 400 and centre 300
                                // give rXStartCut2 = 350 and rXStartCut1 = 375.
                                float rXStartCut1 = bound.right + (rXStartCut2 - bound.right)/2;

                                float rYCut = (bound.bottom + bound.top)/2;
                                // For example, top 100 and bottom 300 give rYCut = 200 (the
                                // middle) and rYStartCut = 150 (a quarter of the way down). The
                                // left-side y values below repeat the same numbers.
                                float rYStartCut = bound.top + (rYCut - bound.top)/2;

                                //Left point
                                float lXStartCut2 = ((bound.left + centerStart.x)/2);
                                float lXStartCut1 = bound.left + (lXStartCut2 - bound.left)/2;

                                float lYCut = (bound.bottom + bound.top)/2;
                                float lYStartCut = bound.top + (lYCut - bound.top)/2;

                                // Each step of distance from the middle repeats the six strokes.
                                // The edge strokes use strength 0.002, and the inner cut points
                                // use 0.005 and 0.007.
                                for(int ii = 0; ii < Math.abs(effectIntensity);ii++){
                                    // Negative values move the right side toward the left and the
                                    // left side toward the right. The else branch reverses both
                                    // directions.
                                    if (effectIntensity < 0){
                                        //Full stroke
                                        mDeformWrapper.forwardDeform(bound.right, bound.top, bound.right - radius, bound.top, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.002f);

                                        //Forward Cut of right
                                        mDeformWrapper.forwardDeform(rXStartCut1, rYStartCut, rXStartCut1 - radius, rYStartCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.005f);
                                        mDeformWrapper.forwardDeform(rXStartCut2, rYCut, rXStartCut2 - radius, rYCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.007f);

                                        //Backward full stroke
                                        mDeformWrapper.forwardDeform(bound.left, bound.top, bound.left + radius, bound.top, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.002f);

                                        //Backward Cut of left
                                        mDeformWrapper.forwardDeform(lXStartCut1, lYStartCut, lXStartCut1 + radius, lYStartCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.005f);
                                        mDeformWrapper.forwardDeform(lXStartCut2, lYCut, lXStartCut2 + radius, lYCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.007f);

                                    }else {
                                        //Full stroke
                                        mDeformWrapper.forwardDeform(bound.right, bound.top, bound.right + radius, bound.top, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.002f);

                                        //Forward Cut of right
                                        mDeformWrapper.forwardDeform(rXStartCut1, rYStartCut, rXStartCut1 + radius, rYStartCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.005f);
                                        mDeformWrapper.forwardDeform(rXStartCut2, rYCut, rXStartCut2 + radius, rYCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.007f);

                                        //Backward full stroke
                                        mDeformWrapper.forwardDeform(bound.left + radius, bound.top, bound.left, bound.top, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.002f);

                                        //Backward Cut of left
                                        mDeformWrapper.forwardDeform(lXStartCut1, lYStartCut, lXStartCut1 - radius, lYStartCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.005f);
                                        mDeformWrapper.forwardDeform(lXStartCut2, lYCut, lXStartCut2 - radius, lYCut, (float) viewPortWidth, (float) viewPortHeight, beautySticker.getRadius(), 0.007f);

                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Refreshes each sticker's radius before dragging starts, so the strokes in
            // onProgressChanged read the value computed here.
            if(selectedFunc == SegmentationType.FACE){
                for(Sticker sticker: photoEditorView.getStickers()){
                    BeautySticker beautySticker = (BeautySticker) sticker;
                    beautySticker.updateRadius();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Segmentation tools rerun only when the user lets go. Eyes and brows also need
            // progress above 0 and an existing processor, and teeth needs the processor. Eyes keep
            // the raw progress as opacity, while brows and teeth divide it by 100.
            if (seekBar == intensitySmooth) {
                if(selectedFunc == SegmentationType.FACE_SKIN){
                    smoothSkin = intensitySmooth.getProgress();
                    imageSegmentation();
                }else if (selectedFunc == SegmentationType.EYES) {
                    if ((intensitySmooth.getProgress() > 0) && (hairSegmentationProcessor != null)) {
                        showLoading(true);
                        opacity = intensitySmooth.getProgress();
                        imageSegmentation();
                    }
                } else if (selectedFunc == SegmentationType.BROWS) {
                    if ((intensitySmooth.getProgress() > 0) && (hairSegmentationProcessor != null)) {
                        showLoading(true);
                        opacity = intensitySmooth.getProgress()/100f;
                        imageSegmentation();
                    }
                }else if (selectedFunc == SegmentationType.TEETH) {
                    if (hairSegmentationProcessor != null) {
                        Log.d("dddd", "sd = " +(float)intensitySmooth.getProgress()/100);
                        showLoading(true);
                        opacity = (float)intensitySmooth.getProgress()/100;
                        imageSegmentation();
                    }
                } else if(selectedFunc == SegmentationType.FACE){
                    // The deform strokes were already applied while the slider moved, so only a
                    // redraw is needed.
                    glSurfaceView.requestRender();
                }
            }else if(seekBar == seekBarColor) {
                if ((selectedFunc == SegmentationType.HAIR) ||
                        (selectedFunc == SegmentationType.LIPS) ||
                        (selectedFunc == SegmentationType.BROWS)) {
                    if (hairSegmentationProcessor != null) {
                        Log.d("dddd", "sd = " +(float)seekBarColor.getProgress()/100);
                        showLoading(true);
                        // For example, progress 70 of max 80 gives opacity 0.7, the same value
                        // showHair and showLips preset.
                        opacity = (float)seekBarColor.getProgress()/100;
                        imageSegmentation();
                    }
                }
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a tool is open, other tool buttons cannot switch tools. Instead, the save and
            // close buttons blink to show how to leave the current tool.
            if(selectedFuncIndex != -1){
                manageBlinkEffect("#FF5CF6", imgSave);
                manageBlinkEffect("#50018E", imgClose);
                return;
            }

            switch (v.getId()) {
                case R.id.wrapFace:
                    sendEvent("face_selected");
                    onBeautySave.features("face_selected",false);
                    setBottomTitle(getString(R.string.face));
                    showAdjustFace();
                    break;
                case R.id.wrapHair:
                    sendEvent("hair_selected");
                    onBeautySave.features("hair_selected",false);
                    setBottomTitle(getString(R.string.hair));
                    // The first colour in the array is preselected by showColorPicker, which also
                    // starts the first segmentation.
                    String[] colorListHair= getContext().getResources().getStringArray(R.array.hair_colors);
                    showHair(colorListHair);
                    break;
                case R.id.wrapBackground:
                    sendEvent("bokeh_selected");
                    onBeautySave.features("bokeh_selected",false);
                    setBottomTitle(getString(R.string.bokeh));
                    showBackground();
                    break;
                case R.id.wrapLips:
                    sendEvent("lips_selected");
                    onBeautySave.features("lips_selected",false);
                    setBottomTitle(getString(R.string.lips));
                    String[] colorListLip= getContext().getResources().getStringArray(R.array.lip_colors);
                    showLips(colorListLip);
                    break;
                case R.id.wrapBrows:
                    sendEvent("brows_selected");
                    onBeautySave.features("brows_selected",false);
                    setBottomTitle(getString(R.string.brows));
                    String[] colors= getContext().getResources().getStringArray(R.array.hair_colors);
                    showBrows(colors);
                    // Brows and teeth, the two entries in premiumFeatures, also call loadRewarded
                    // when opened.
                    loadRewarded(getContext());
                    break;
                case R.id.wrapSkin:
                    sendEvent("skin_selected");
                    onBeautySave.features("skin_selected",false);
                    setBottomTitle(getString(R.string.skin));
                    showSkin();
                    break;
                case R.id.wrapEye:
                    sendEvent("eye_selected");
                    onBeautySave.features("eye_selected",false);
                    setBottomTitle(getString(R.string.eyes));
                    showEye();
                    break;
                case R.id.wrapTeeth:
                    sendEvent("teeth_selected");
                    onBeautySave.features("teeth_selected",false);
                    setBottomTitle(getString(R.string.teeth));
                    showTeeth();
                    loadRewarded(getContext());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the bitmap, the callbacks and the premium flag before show, so onCreateView finds them
     * when the fragment is created.
     */
    public static SelfieDialog show(AppCompatActivity context, Bitmap bitmap, OnBeautySave onBeautySave, Boolean isPremium, EditorListener listener) {
        SelfieDialog selfieDialog = new SelfieDialog();
        selfieDialog.setBitmap(bitmap);
        selfieDialog.setOnBeautySave(onBeautySave);
        selfieDialog.setPremiumMode(isPremium);
        selfieDialog.listener = listener;
        selfieDialog.show(context.getSupportFragmentManager(), "BeautyDialog");
        return selfieDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps fields such as bitmap and
        // listener, which the factory set directly.
        setRetainInstance(true);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before the
        // layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // optional background color
        getDialog().getWindow().setDimAmount(0); // remove background overlay

        View view = inflater.inflate(R.layout.selfie_layout, container, false);

        int itemWidth = (int) itemWidth(getContext());

        photoEditorView = view.findViewById(R.id.photoEditorView);

        glSurfaceView = photoEditorView.getGLSurfaceView();

        face = view.findViewById(R.id.face);
        background = view.findViewById(R.id.background);
        hair = view.findViewById(R.id.hair);
        lips = view.findViewById(R.id.lips);
        brows = view.findViewById(R.id.brows);
        skin = view.findViewById(R.id.skin);
        eye = view.findViewById(R.id.eye);
        teeth = view.findViewById(R.id.teeth);

        wrapFace = view.findViewById(R.id.wrapFace);
        wrapFace.getLayoutParams().width = itemWidth;
        wrapFace.setOnClickListener(onClickListener);

        wrapBackground = view.findViewById(R.id.wrapBackground);
        wrapBackground.getLayoutParams().width = itemWidth;
        wrapBackground.setOnClickListener(onClickListener);

        wrapHair = view.findViewById(R.id.wrapHair);
        wrapHair.getLayoutParams().width = itemWidth;
        wrapHair.setOnClickListener(onClickListener);

        wrapLips = view.findViewById(R.id.wrapLips);
        wrapLips.getLayoutParams().width = itemWidth;
        wrapLips.setOnClickListener(onClickListener);

        wrapBrows = view.findViewById(R.id.wrapBrows);
        wrapBrows.getLayoutParams().width = itemWidth;
        wrapBrows.setOnClickListener(onClickListener);

        wrapSkin = view.findViewById(R.id.wrapSkin);
        wrapSkin.getLayoutParams().width = itemWidth;
        wrapSkin.setOnClickListener(onClickListener);

        wrapEye = view.findViewById(R.id.wrapEye);
        wrapEye.getLayoutParams().width = itemWidth;
        wrapEye.setOnClickListener(onClickListener);

        wrapTeeth = view.findViewById(R.id.wrapTeeth);
        wrapTeeth.getLayoutParams().width = itemWidth;
        wrapTeeth.setOnClickListener(onClickListener);

        tvFace = view.findViewById(R.id.tvFace);
        tvBackground = view.findViewById(R.id.tvBackground);
        tvHair = view.findViewById(R.id.tvHair);
        tvLips = view.findViewById(R.id.tvLips);
        tvBrows = view.findViewById(R.id.tvBrows);
        tvSkin = view.findViewById(R.id.tvSkin);
        tvEye = view.findViewById(R.id.tvEye);
        tvTeeth = view.findViewById(R.id.tvTeeth);

        tvBottomTitle = view.findViewById(R.id.tvBottomTitle);

        magicLayout = view.findViewById(R.id.magicLayout);
        lstFunction = view.findViewById(R.id.lstFunction);
        adsLayout = view.findViewById(R.id.ads_ll);
        colorPicker = view.findViewById(R.id.colorPicker);
        funcs = view.findViewById(R.id.function);
        // Used only as the parent for inflating the chin instruction layout in showAdjustFace.
        viewGroup = view.findViewById(android.R.id.content);
        intensitySmooth = view.findViewById(R.id.intensitySmooth);
        seekBarColor = view.findViewById(R.id.seekBar);
        // Both sliders share one listener, which checks the slider's identity to choose a branch.
        seekBarColor.setOnSeekBarChangeListener(onSeekBarChangeListener);
        intensitySmooth.setOnSeekBarChangeListener(onSeekBarChangeListener);
        rvColor = view.findViewById(R.id.recyclerViewColor);

        lstRetouch = new ArrayList<>();

        // The entries are added in the order of the FACE..TEETH constants, so each list position
        // equals its id.
        lstRetouch.add(new Retouch(wrapFace, face, tvFace, R.drawable.ic_face, R.drawable.ic_face_selected, R.drawable.ic_face_unselected, FACE));
        lstRetouch.add(new Retouch(wrapBackground, background, tvBackground, R.drawable.ic_bokeh, R.drawable.ic_bokeh_selected, R.drawable.ic_bokeh_unselected, BACKGROUND));
        lstRetouch.add(new Retouch(wrapHair, hair, tvHair, R.drawable.ic_hair, R.drawable.ic_hair_selected, R.drawable.ic_hair_unselected, HAIR));
        lstRetouch.add(new Retouch(wrapLips, lips, tvLips, R.drawable.ic_lips, R.drawable.ic_lips_selected, R.drawable.ic_lips_unselected, LIPS));
        lstRetouch.add(new Retouch(wrapBrows, brows, tvBrows, R.drawable.ic_brows, R.drawable.ic_brows_selected, R.drawable.ic_brows_unselected, BROWS));
        lstRetouch.add(new Retouch(wrapSkin, skin, tvSkin, R.drawable.ic_skin, R.drawable.ic_skin_selected, R.drawable.ic_skin_unselected, SKIN));
        lstRetouch.add(new Retouch(wrapEye, eye, tvEye, R.drawable.ic_eyes, R.drawable.ic_eyes_selected, R.drawable.ic_eyes_unselected, EYES));
        lstRetouch.add(new Retouch(wrapTeeth, teeth, tvTeeth, R.drawable.ic_teeth, R.drawable.ic_teeth_selected, R.drawable.ic_teeth_unselected, TEETH));

        // Both stickers' handles use ZoomIconEvent, so either handle resizes a face sticker.
        BitmapStickerIcon sizeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale_white_18dp), 3, "ZOOM");
        sizeIcon.setIconEvent(new com.caltefen.photoeditor.editor.sticker.event.ZoomIconEvent());

        BitmapStickerIcon sizeIcon2 = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale_white_2_18dp), 2, "ZOOM");
        sizeIcon2.setIconEvent(new com.caltefen.photoeditor.editor.sticker.event.ZoomIconEvent());

        photoEditorView.setIcons(Arrays.asList(sizeIcon, sizeIcon2));
        photoEditorView.setBackgroundColor(Color.BLACK);
        photoEditorView.setLocked(false);
        photoEditorView.setConstrained(true);
        photoEditorView.setOnStickerOperationListener(new com.caltefen.photoeditor.editor.sticker.StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {
                showLoading(getContext(),false);
            }

            @Override
            public void onStickerDragFinished(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull com.caltefen.photoeditor.editor.sticker.Sticker sticker) {
            }

            // Stores the start of a beauty drag for the first segment in onTouchDragForBeauty.
            @Override
            public void onTouchDownForBeauty(float x, float y) {
                startX = x;
                startY = y;
            }

            @Override
            public void onTouchDragForBeauty(float x, float y) {
                // The viewport size is read on the UI thread and captured, together with sX and
                // sY, before the work is queued. startX and startY move on before the GL thread
                // runs the lambda.
                TextureRenderer.Viewport viewport = glSurfaceView.getRenderViewport();
                float viewPortWidth = viewport.width;
                float viewPortHeight = viewport.height;

                float sX = startX;
                float sY = startY;

                glSurfaceView.lazyFlush(true,() -> {
                    if(mDeformWrapper == null) return;
                    // Deforms from the previous point to the current one with radius 200 and
                    // strength 0.02, so a drag drags the image along with the finger.
                    mDeformWrapper.forwardDeform(sX, sY, x, y, viewPortWidth, viewPortHeight,200f,0.02f);
                });

                startX = x;
                startY = y;
            }

            @Override
            public void onTouchUpForBeauty(float x, float y) {

            }

            @Override
            public void onStickerTouchOutside() {

            }
        });

        compare = view.findViewById(R.id.compare);

        // Hold to compare: while pressed, the GL surface is fully transparent, and on release it
        // becomes opaque again.
        compare.setOnTouchListener((view1, motionEvent) -> {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    photoEditorView.getGLSurfaceView().setAlpha(0);
                    return true;
                case MotionEvent.ACTION_UP:
                    photoEditorView.getGLSurfaceView().setAlpha(1f);
                    return false;
            }
            return true;
        });
        imgPremium = view.findViewById(R.id.imgPremium);
        imgSave = view.findViewById(R.id.imgSave);
        // A premium tool opened without premium mode goes to the paywall instead of saving.
        imgSave.setOnClickListener((View v) -> {
            if (isPremiumFeature() && !isPremium) {
                openPaywall();
            } else {
                imgSave();
            }
        });

        imgClose = view.findViewById(R.id.imgClose);
        // From the tool list, close dismisses the dialog; inside a tool, it discards the preview
        // and returns to the list.
        imgClose.setOnClickListener(v -> {
            if (selectedFuncIndex == -1) {
                dismiss();
            } else {
                closeFeature();
            }
        });

        // Without a bitmap there is nothing to edit, so the dialog closes at once.
        if (bitmap == null) {
            dismiss();
            return view;
        }
        // Waits 100 ms, then sets the image source. The viewport-dependent setup runs on the GL
        // thread through queueEvent once the image is in place.
        photoEditorView.postDelayed(() -> {
            photoEditorView.setImageSource(bitmap, () -> {
            glSurfaceView.setImageBitmap(bitmap);
            glSurfaceView.queueEvent(() -> {
                float bitw = bitmap.getWidth();
                float bith = bitmap.getHeight();
                // For example, a 2000x1500 bitmap in a 1080x1440 viewport gives min(0.54, 0.96) =
                // 0.54. With ratio 1.333 that gives xOffset (1920-1080)/2 = 420 and yOffset
                // (810-1440)/2 = -315.
                scaling = (Math.min((float) glSurfaceView.getRenderViewport().width / bitw, (float) glSurfaceView.getRenderViewport().height / bith));

                float ratio = bitw / bith;
                float xOffset = (glSurfaceView.getRenderViewport().height * ratio - glSurfaceView.getRenderViewport().width) / 2f;
                float yOffset = (glSurfaceView.getRenderViewport().width / ratio - glSurfaceView.getRenderViewport().height) / 2f;

                photoEditorView.setScaleOffsets(xOffset, yOffset);

                Log.d("LogTagForTest", "scale = " + scaling);
                Log.d("LogTagForTest", "bwith = " + bitmap.getWidth());
                Log.d("LogTagForTest", "bheight = " + bitmap.getHeight());
                Log.d("LogTagForTest", "with = " + glSurfaceView.getRenderViewport().width);
                Log.d("LogTagForTest", "height = " + glSurfaceView.getRenderViewport().height);
                fetchFaceDetector();

                int width;
                int height;
                // Only bitmaps larger than the viewport are shrunk. Continuing the example, the
                // deform size is 1080x810; a smaller bitmap keeps its own size.
                if (scaling < 1) {
                    width = (int) (bitw * scaling);
                    height = (int) (bith * scaling);
                } else {
                    width = (int) (bitw);
                    height = (int) (bith);
                }

                mDeformWrapper = CGEDeformFilterWrapper.create(width, height, 10f);
                if (mDeformWrapper != null) {
                    mDeformWrapper.setUndoSteps(200);
                    // The wrapper's native address is installed as the image handler's filter and
                    // processed once, so later forwardDeform calls act on the displayed image.
                    CGEImageHandler imageHandler = glSurfaceView.getImageHandler();
                    imageHandler.setFilterWithAddres(mDeformWrapper.getNativeAddress());
                    imageHandler.processFilters();
                }

               if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                    // Posted to the UI thread because this code runs on the GL thread. Above API
                    // 23 the editor view is resized to the viewport and centred.
                    photoEditorView.post(() -> {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glSurfaceView.getRenderViewport().width, glSurfaceView.getRenderViewport().height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    photoEditorView.setLayoutParams(layoutParams);
                    });
                }
            });
        });}, 100);
        initColorAdapter();
        hideAllFunction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created again here because onPause may have cleared it.
        initHandler();
        showAdsBanner(isPremium);
        // The loading indicator stays up until the face detector's listener reports success or
        // failure.
        if (faceProcessor == null) {
            showLoading(true);
        }
    }

    private void showAdsBanner(Boolean interruptIfPremium) {
        if(adsLayout != null){
            if (interruptIfPremium) {
                adsLayout.setVisibility(View.GONE);
            } else {
                if(AdmobHelp.getInstance() != null) {
                    AdmobHelp.getInstance().loadBanner(getActivity() , adsLayout);
                    adsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Joins the last worker, blocking the main thread until it finishes, then clears the
        // thread and the handler.
        stopBackgroundThread();
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            try {
                backgroundThread.join();
                backgroundThread = null;
                handler = null;
            } catch (InterruptedException ignored) {

            }
        }
    }

    private void initColorAdapter() {
        adapter = new ColorAdapter(this);
        rvColor.setAdapter(adapter);
    }

    /**
     * Called on the GL thread. It rebuilds scaledBitmap at viewport size before detection, so
     * detected positions use the same coordinates as the crops and stickers. If setup throws, the
     * loading indicator is hidden through a post to the UI thread.
     */
    private void fetchFaceDetector() {
        try {
            faceProcessor = new FaceDetectorProcess(getContext(), null, new FaceDetectorProcess.FaceListener(){
                @Override
                public void success() {
                    sendEvent("selfie_face_detect_success");
                    showLoading(false);
                }

                @Override
                public void failure() {
                    sendEvent("selfie_face_detect_failure");
                    showLoading(false);
                }
            });
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, glSurfaceView.getRenderViewport().width, glSurfaceView.getRenderViewport().height, true);
            faceProcessor.processBitmap(scaledBitmap);
        } catch (Exception e) {
            Log.d("error", "face detector setup failed", e);
            photoEditorView.post(() -> showLoading(false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The deform wrapper is released before the GL view, because it was attached to that
        // view's image handler.
        if (mDeformWrapper != null) {
            mDeformWrapper.release(true);
            mDeformWrapper = null;
        }

        if (glSurfaceView != null) {
            glSurfaceView.release();
            glSurfaceView.onPause();
        }
    }

    @Override
    public void colorSelected(String color) {
        // Stores the colour and reruns segmentation for the open tool with the current opacity.
        adapter.notifyDataSetChanged();
        selectedColor = color;
        showLoading(true);
        imageSegmentation();
    }

    /**
     * Shows the chin instruction once, controlled by a preference flag. It then needs face
     * detection to have finished. The slider is set to 7 of 14, the neutral point, and one chin
     * sticker is placed from the cheek and chin positions.
     */
    public void showAdjustFace() {
        //Make instruction dialog
        if(SharePreferenceUtil.isFirstAdjusFace(getContext())){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chin_instruction, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            view.findViewById(R.id.btnGot).setOnClickListener(v -> {
                dialog.dismiss();
                SharePreferenceUtil.setFirstAdjustFace(getContext(),false);
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        if (faceProcessor == null) {
            return;
        }
        Pair<Integer, Integer> leftCheek = faceProcessor.getPositions(TypePosition.LEFT_CHEEK);
        Pair<Integer, Integer> rightCheek = faceProcessor.getPositions(TypePosition.RIGHT_CHEEK);
        Pair<Integer, Integer> chinPos = faceProcessor.getPositions(TypePosition.FACE_BOTTOM);

        magicLayout.setVisibility(View.VISIBLE);

        intensitySmooth.setMax(14);
        intensitySmooth.setProgress(7);

        photoEditorView.setDrawCirclePoint(false);
        selectedFunc = SegmentationType.FACE;
        selectFunction(FACE);
        currentType = 4;
        photoEditorView.getStickers().clear();

        // A zero left-cheek coordinate means no face was found. A cancelable error is shown and a
        // default-sized sticker is added.
        if (leftCheek.getFirst() == 0 || leftCheek.getSecond() == 0) {
            showErrorDialog("selfie_error_face_notfound",true, getString(R.string.error_selfie_face_not_found));
            BeautySticker sticker = new BeautySticker(getContext(), 4, getResources().getDrawable(R.drawable.chin));
            photoEditorView.addSticker(sticker);
        } else {
            // For example, left cheek (200,500), right cheek (500,500) and chin first value 700
            // give width 300 and height 700-500 = 200. If the chin value is 0, the height stays
            // 50.
            int width = rightCheek.getFirst() - leftCheek.getFirst();
            int height = 50;
            if (chinPos.getFirst() != 0) {
                height = chinPos.getFirst() - leftCheek.getSecond();
            }
            BeautySticker sticker = new BeautySticker(getContext(), 4, getResources().getDrawable(R.drawable.chin), width, height);
            photoEditorView.addSticker(sticker, leftCheek.getFirst(), leftCheek.getSecond());
        }
    }

    /**
     * The neutral slider position that onProgressChanged subtracts to get a signed deform amount.
     */
    private int scroll = 7;

    private void showHair(String[] color) {
        // Opacity 0.7 matches the colour slider preset of 70 out of 80, as seekBarColor's stop
        // handler computes it.
        opacity = 0.7f;
        selectedFunc = SegmentationType.HAIR;
        seekBarColor.setMax(80);
        seekBarColor.setProgress(70);
        selectFunction(HAIR);
        showColorPicker(color);
        removeStickers();
    }

    private void showLips(String[] color) {
        opacity = 0.7f;
        selectedFunc = SegmentationType.LIPS;
        seekBarColor.setMax(80);
        seekBarColor.setProgress(70);
        selectFunction(LIPS);
        showColorPicker(color);
        removeStickers();
    }

    private void showBrows(String[] color) {
        opacity = 0.7f;
        selectedFunc = SegmentationType.BROWS;
        intensitySmooth.setMax(80);
        intensitySmooth.setProgress(70);
        selectFunction(BROWS);
        showColorPicker(color);
        removeStickers();
    }

    private void showEye() {
        // opacity is not set here, so the first pass uses whatever value the previous tool left
        // until the slider is released.
        selectedFunc = SegmentationType.EYES;
        intensitySmooth.setMax(20);
        intensitySmooth.setProgress(1);
        magicLayout.setVisibility(View.VISIBLE);
        selectFunction(EYES);
        showLoading(true);
        imageSegmentation();
        removeStickers();
    }

    private void showTeeth() {
        // Teeth use a fixed white colour with opacity 0.3, matching slider progress 30 divided by
        // 100.
        opacity = 0.3f;
        selectedColor = "#FFFFFF";
        selectedFunc = SegmentationType.TEETH;
        intensitySmooth.setMax(70);
        intensitySmooth.setProgress(30);
        magicLayout.setVisibility(View.VISIBLE);
        selectFunction(TEETH);
        showLoading(true);
        imageSegmentation();
        removeStickers();
    }

    private void showSkin() {
        selectedFunc = SegmentationType.FACE_SKIN;
        magicLayout.setVisibility(View.VISIBLE);
        // Range 0..200 with a start of 60. onStopTrackingTouch copies the progress into
        // smoothSkin, which is doubled when applied.
        intensitySmooth.setMax(200);
        intensitySmooth.setProgress(60);
        selectFunction(SKIN);
        removeStickers();
        showLoading(true);
        imageSegmentation();
    }

    private void showBackground() {
        selectedFunc = SegmentationType.BOKEH;
        magicLayout.setVisibility(View.VISIBLE);
        // Range 0..15 with a start of 5. onProgressChanged passes the progress straight to
        // setBlurEffect as the blur intensity.
        intensitySmooth.setMax(15);
        intensitySmooth.setProgress(5);
        selectFunction(BACKGROUND);
        removeStickers();
        showLoading(true);
        imageSegmentation();
    }

    private void showColorPicker(String[] color) {
        // The array must not be empty. Its first colour is used before the adapter receives the
        // list, so segmentation starts at once.
        selectedColor = color[0];
        showLoading(true);
        imageSegmentation();

        colorPicker.setVisibility(View.VISIBLE);
        funcs.setVisibility(View.INVISIBLE);
        ((ColorAdapter) rvColor.getAdapter()).setData(color);
    }

    private void removeStickers() {
        photoEditorView.removeAllStickers();
    }

    public void setOnBeautySave(OnBeautySave onBeautySave) {
        this.onBeautySave = onBeautySave;
    }

    /**
     * Groups one tool's container, icon and label with its three icon resources and its
     * FACE..TEETH id. selectFunction and openPaywall read these.
     */
    class Retouch {
        int drawable, drawableSelected, drawableUnselected, id;
        ImageView imageView;
        TextView textView;
        RelativeLayout container;

        Retouch(RelativeLayout container, ImageView imageView, TextView textView, int drawable, int selected, int unSelected, int id) {
            this.drawable = drawable;
            this.drawableSelected = selected;
            this.drawableUnselected = unSelected;
            this.imageView = imageView;
            this.textView = textView;
            this.id = id;
            this.container = container;
        }
    }

    private void showLoading(Boolean loading) {
        Log.d("dddd", "loading = " + loading);
        // Unboxes the flag for the base dialog's overload. A null Boolean would throw here.
        showLoading(getContext(), loading.booleanValue());
    }

    private void sendEvent(String event) {
        Log.d("analytics", event);
        // Analytics is created in onCreate, so events sent before that are only logged.
        if (analytics != null) {
            analytics.logEvent(event, null);
        }
    }

    private void setBottomTitle(String title) {
        tvBottomTitle.setText(title);
    }

    private void manageBlinkEffect(String color, View view) {
        // Fades the view's background from transparent to the colour and back over one second.
        // ArgbEvaluator blends each colour channel instead of the raw int, and repeat count 1
        // plays the fade twice.
        ObjectAnimator colorFade = ObjectAnimator.ofInt(view, "backgroundColor",
                Color.TRANSPARENT, Color.parseColor(color), Color.TRANSPARENT);
        colorFade.setDuration(1000L);
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatCount(1);
        colorFade.start();
    }
}
