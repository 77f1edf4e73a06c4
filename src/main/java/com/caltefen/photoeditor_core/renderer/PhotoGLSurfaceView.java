/*
 * Hosts the OpenGL ES 2 photo editor: it owns a GLRenderer, passes edits to it, and records each
 * committed edit as an operation in editorActionQueue, so the picture can be rebuilt by replaying
 * operations 0 through the current position. Methods called on the view's thread set flags and
 * queue GL work with queueEvent. The renderer and GL-thread code report back through m_Handler,
 * whose message codes close dialogs, finish frame and filter steps, and start or end a history
 * replay. Undo, rule replays and preview building reset the renderer and replay a queue through
 * doOperationFromList, while redo applies only the next operation. The queue also converts to and
 * from a JSON recipe in which crop and frame values are fractions of the picture at that step.
 */
package com.caltefen.photoeditor_core.renderer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;

import com.caltefen.photoeditor_core.IImageProcessor;
import com.caltefen.photoeditor_core.IResourcesBaseCollection;
import com.caltefen.photoeditor_core.IResourcesCollectionsFactory;
import com.caltefen.photoeditor_core.Logs;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.caltefen.photoeditor_core.PreviewGallery;
import com.caltefen.photoeditor_core.collage.CollageEnhance;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.filters.touchmanaged.IFocusableEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;
import com.caltefen.photoeditor_core.frames.IGLPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.frames.forpreview.PicPreviewFramesCollection;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.multistickers.MultiStickers;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the renderer, the view keeps two kinds of state. One is the history in
 * editorActionQueue. The other is edits that are shown but not yet recorded: m_appliedFilter,
 * m_currentFrame and the crop borders in m_cropRect, which applyUnfinishedActions puts back after
 * a replay.
 */
public class PhotoGLSurfaceView extends GLSurfaceView implements IPictureRotation, IPictureRenderer, ICropPicture,
        IUndoRedoOperations, IPictureUpdater, IImageProcessor {
    /**
     * Kept across onPause, which dismisses the dialogs, so onResume can show them again. The
     * history flag is set by applyAllHistory and cleared when the replay ends or when the frame
     * loading dialog takes over.
     */
    public boolean showHistoryProcDialog = false;
    public boolean showFrameLoadingDialog = false;
    /**
     * Tool ID of the frame being shown or replayed, or -1 when no frame is pending; it is reset to
     * -1 after a frame is applied or hidden.
     */
    public int frameID = -1;
    /**
     * The current position is the index of the last applied operation. Replays run operations 0
     * through it, so undo moves the position back by one and replays from the start.
     */
    public IActionQueue editorActionQueue = new ActionQueue();
    /**
     * -400 means there is no previous two-finger angle. Degrees from Math.atan2 stay within
     * -180..180, so this value cannot occur as a real angle.
     */
    int prAngl = -400;
    /**
     * Finger distance at the last scale step, or -1 before the first two-finger move.
     */
    float prevDist = -1.0f;
    float oldX1 = -1.0f;
    float oldY1 = -1.0f;
    float oldX2 = -1.0f;
    float oldY2 = -1.0f;
    /**
     * Keys and values of the JSON recipe. actionQueueToJSON writes them and fillActionQueue reads
     * them back; the name field of each operation picks the branch in fillActionQueue.
     */
    protected static final String FLIP_PARAM_ORIENTATION = "orientation";
    protected static final String FLIP_HORIZ_ORIENTATION = "h";
    protected static final String FLIP_VERT_ORIENTATION = "v";
    protected static final String ROTATION_PARAM_ANGLE = "angle";
    protected static final String FRAME_ID_PARAM_NAME = "num";
    protected static final String FRAME_ANGLE_PARAM_NAME = "angle";
    protected static final String FRAME_SCALE_PARAM_NAME = "scale";
    protected static final String FRAME_CENTER_PARAM_X = "x";
    protected static final String FRAME_CENTER_PARAM_Y = "y";
    protected static final String FRAME_TYPE_PARAM = "type";
    protected static final String FRAME_TYPE_PARAM_STRETCH_VAL = "stretch";
    protected static final String FRAME_TYPE_PARAM_SQUARE_VAL = "square";
    protected static final String CROP_RECT_LEFT_BORDER = "x1";
    protected static final String CROP_RECT_TOP_BORDER = "y1";
    protected static final String CROP_RECT_RIGHT_BORDER = "x2";
    protected static final String CROP_RECT_BOTTOM_BORDER = "y2";
    /**
     * fillActionQueue reads brightness, contrast and sharpness values as integers.
     */
    protected static final String BC_BRIGHTNESS_PARAM_NAME = "value_brightness";
    protected static final String BC_CONTRAST_PARAM_NAME = "value_contrast";
    protected static final String SHARPNESS_PARAM_NAME = "value";
    protected static final String OPERATION_FIELD_NAME = "name";
    protected static final String OPERATION_NAME_ROTATION = "rotation";
    protected static final String OPERATION_NAME_CROP = "crop";
    protected static final String OPERATION_NAME_FRAME = "frame3";
    protected static final String OPERATION_NAME_BC = "brightness_contrast";
    protected static final String OPERATION_NAME_SHARPNESS = "sharp";
    protected static final String OPERATION_NAME_FLIP = "flip";
    private static final String TAG = "GLSurfaceView";
    private static final int LOG_LEVEL = 3;
    private final static Locale DEFAULT_LOCALE = Locale.getDefault();
    /**
     * Top-level fields written by actionQueueToJSON. The four hash arguments go into uid, hash,
     * token and time as given.
     */
    protected static final String FIELD_NAME_PROCESSING = "proc";
    protected static final String PROCESSING_TYPE = "offline";
    protected static final String FIELD_NAME_UID = "uid";
    protected static final String FIELD_NAME_HASH = "hash";
    protected static final String FIELD_NAME_TOKEN = "token";
    protected static final String FIELD_NAME_TIME = "time";
    protected static final String FIELD_NAME_OPERATIONS = "operations";
    /**
     * Message codes that make the handler build a collage or multisticker object on its own thread
     * while doOperationFromList waits for m_createdQueueEnhComplited.
     */
    static final int CREATE_MULTISTICKERQUEUE_ELEMENT = 1215;
    static final int CREATE_COLLAGE_ELEMENT = 1216;
    /**
     * Last one-finger position, used to move a frame. 0 in both fields means no previous point, as
     * set on ACTION_UP.
     */
    private float m_PreviousX;
    private float m_PreviousY;
    /**
     * procDlg covers history replay, undo and redo. frameProcDlg covers frame loading and shows
     * progress from message 44556.
     */
    private ProgressDialog procDlg;
    private ProgressDialog frameProcDlg;
    /**
     * Filter or enhance shown on the picture but not yet in the history. addAppliedFilterToChain
     * records it, discardFilter drops it, and a replay reapplies it through
     * applyUnfinishedActions.
     */
    private IPicturesFilter m_appliedFilter;
    /**
     * Frame operation built by applyCurrentFrame and held until message 9, when it gets the framed
     * picture size and is added to the history.
     */
    IActionQueue.IFrameOperation op;
    /**
     * Written on the handler's thread and read by the thread running doOperationFromList. The
     * completion flag is written after this field, and both are volatile, so a reader that sees
     * the flag set also sees the object.
     */
    private volatile ITouchManagedEnhance m_createdQueueEnh;
    /**
     * Saved crop borders. onPause stores them while the crop frame is shown, and getCropRect and
     * setCropRect set them. applyUnfinishedActions restores the crop frame from them after a
     * replay, and cropPicture and hideCropFrame clear them.
     */
    private ICropPicture.CropRect m_cropRect;
    /**
     * Set by processImage and called with m_previewImg when message 10 arrives.
     */
    private OnFinishBuildingImageListener m_finBldListener;
    private Bitmap m_previewImg;
    private boolean m_isAppliedFilter = false;
    /**
     * Frame being shown and positioned by touch. While it is non-null, onTouchEvent's two-finger
     * and one-finger gestures move, turn and scale it.
     */
    private IPicturesFrame m_currentFrame = null;
    /**
     * Set by undo and redo so that message 7 dismisses procDlg and ends the operation.
     */
    private boolean m_processingUndoOp = false;
    private boolean m_processingRedoOp = false;
    private boolean m_isRotationChanged = false;
    /**
     * Cleared by messages 8 and 9. While the frame flag is set, hideFrame does nothing.
     */
    private boolean m_isFilterFrocessing = false;
    private boolean m_isFrameFrocessing = false;
    /**
     * Stops message 1 from starting a second replay before message 2 ends the first.
     */
    private boolean m_historyProcessing = false;
    private boolean m_createPrevGal = false;
    private volatile boolean m_createdQueueEnhComplited = false;
    private boolean previewToolbarCreated = false;
    /**
     * Reported to callers as whether redo and undo are available. Each recording method sets them,
     * and so do undo and redo.
     */
    private boolean m_isNextOperation = false;
    private boolean m_isPrevOperation = false;
    private Timer m_timer1;
    /**
     * Picture bounds captured when a frame finishes loading (message 4), before the frame is
     * applied. applyCurrentFrame stores them as the operation's previous picture size.
     */
    private RectF m_prevPictureRect;
    /**
     * Used instead of m_framesColl while the renderer builds a preview. getContext already works
     * here because field initializers run after the superclass constructor.
     */
    private IPicturesFramesCollection m_previeFrames = new PicPreviewFramesCollection(getContext());
    /**
     * Set while applyRule replays a recipe. It leaves a replayed frame pending instead of applied,
     * skips applyUnfinishedActions, and decides which toolbar messages 2 and 9 show.
     */
    private boolean isApplyingRule = false;
    /**
     * Listener of the last showFrame call. Message 4 reports success to it, and cancelling the
     * retry in message 13 reports an error.
     */
    private OnFrameShownResult m_frameShowRes;
    private PreviewGallery m_prevGallery;
    /**
     * new Handler() binds to the Looper of the thread that creates the view, so every case below,
     * including the dialogs, runs on that thread. The renderer gets this handler as msgSender, and
     * GL-thread code posts to it.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Logs each message with its time before queueing it.
            Logs.sendMessage(2, "GLSurfaceView", msg, uptimeMillis);
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        // Labels for the message codes; they give the meaning of the numbers handled in
        // handleMessage below.
        private final String getMessageDescription(int messageID) {
            switch (messageID) {
                case 1:
                    return "Start processing history";
                case 2:
                    return "Stop processing history";
                case 4:
                    return "Frame loaded";
                case 5:
                    return "Picture cropped";
                case 8:
                    return "Filter has been applied";
                case 9:
                    return "Frame has been applied";
                case 1215:
                    return "Create multisticker queue element";
                case 1216:
                    return "Create collage element";
                case 7:
                    return "Render request";
                case 10:
                    return "Preview has been made";
                case 11:
                    return "Surface changed";
                case 12:
                    return "History frame has been applied";
                case 13:
                    return "Frame loading failed";
                case 131313:
                    return "Collage loading finished";
                case 44556:
                    return "Load frame progress";
            }
            return "Unknown message";
        }

        @Override
        public void handleMessage(Message msg)
        {
            Logs.handleMessage(2, "GLSurfaceView", msg);
            // Used only by case 2, to request a garbage collection after a replay.
            Runtime rt = Runtime.getRuntime();
            switch (msg.what) {
                // End of a history replay. It clears the renderer's history state, closes
                // whichever progress dialog is open and allows the next replay.
                case 2:
                    m_renderer.canShowFrame = false;
                    m_renderer.isHistory = false;
                    showHistoryProcDialog = false;
                    // Only a rule replay whose frame loaded without error picks a toolbar here. It
                    // shows the frames toolbar when a replayed frame is still pending; otherwise
                    // it pops the back stack if toolbar 1004 is current.
                    if (isApplyingRule && !m_renderer.frameLoadingError) {
                        PhotoEditorActivity mainAct = (PhotoEditorActivity) getContext();
                        if (m_currentFrame != null)
                            mainAct.toolbarsManager.showFramesToolbar();
                        else if (mainAct.toolbarsManager.getCurrentToolbarID() == 1004)
                            mainAct.getSupportFragmentManager().popBackStack();
                        isApplyingRule = false;
                    }
                    rt.gc();
                    // A frame still pending after the replay gets the frame hint.
                    if (m_currentFrame != null) {
                        PhotoEditorActivity act = ((PhotoEditorActivity) getContext());
                        act.showPhotoeditorFrameHint();
                    }
                    requestRender();
                    if (procDlg != null)
                        procDlg.dismiss();
                    // Nulled even when no dialog existed, so later checks see none.
                    procDlg = null;
                    if (showFrameLoadingDialog) {
                        if (frameProcDlg != null) {
                            frameProcDlg.dismiss();
                            frameProcDlg = null;
                        }
                        showFrameLoadingDialog = false;
                    }
                    m_historyProcessing = false;
                    break;

                // Start of a history replay, which runs on the GL thread. The guard ignores this
                // message while a previous replay is still running.
                case 1:
                    if (m_historyProcessing)
                        return;
                    m_historyProcessing = true;
                    // Order matters here. The renderer is reset before the history replays.
                    // Pending edits are restored after it, so they sit on top of the rebuilt
                    // picture. The stop message and the collage load come last.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            m_renderer.setDefaultValues();
                            processActionQueue(editorActionQueue);
                            // During a rule, the pending filter, crop frame and frame are not
                            // restored.
                            if (!isApplyingRule) {
                                applyUnfinishedActions();
                            }
                            m_renderer.canShowFrame = false;
                            showHistoryProcDialog = false;
                            m_renderer.sendStopProcHistoryMsg();
                            m_renderer.loadCollage();
                        }
                    });
                    break;

                // A frame finished loading. Its picture bounds are kept as the size before
                // framing, the loading dialog closes, and the showFrame listener is told of
                // success.
                case 4:
                    showFrameLoadingDialog = false;
                    m_prevPictureRect = new RectF(m_renderer.getLeft(), m_renderer.getTop(),
                            m_renderer.getRight(), m_renderer.getBottom());
                    requestRender();
                    if (frameProcDlg != null) {
                        frameProcDlg.dismiss();
                        frameProcDlg = null;
                    }
                    if (m_frameShowRes != null) {
                        m_frameShowRes.successful();
                    }
                    break;
                // Codes 5 and 6 only need a redraw.
                case 5:
                case 6:
                    requestRender();
                    break;
                // The preview from processImage is ready; PreviewCreator set m_previewImg on the
                // GL thread.
                case 10:
                    m_finBldListener.onFinishBuilding(m_previewImg);
                    break;
                // Loading progress. A percent of -1 shows the step text alone; any other value is
                // appended, so step "Loading" with 40 shows "Loading (40%)". Progress that arrives
                // after the dialog has closed is dropped.
                case 44556:
                    int n = msg.getData().getInt("percent", 0);
                    String step = msg.getData().getString("step");
                    if (frameProcDlg == null) return;
                    if (n == -1) {
                        frameProcDlg.setMessage(step);
                    } else {
                        frameProcDlg.setMessage(step + " (" + n + "%)");
                    }
                    break;
                // A frame was applied. The pending operation from applyCurrentFrame gets the
                // framed picture bounds and only now enters the history; then the frame state is
                // cleared so a new frame can be shown.
                case 9:
                    if (op != null) {
                        op.setCurPictureSize(new RectF(m_renderer.getLeft(), m_renderer.getTop(),
                                m_renderer.getRight(), m_renderer.getBottom()));
                        editorActionQueue.addOperation(op);
                        op = null;
                    }
                    // After a rule replay, the frames toolbar is shown and the rule ends.
                    if (isApplyingRule) {
                        ((PhotoEditorActivity)getContext()).toolbarsManager.showFramesToolbar();
                        isApplyingRule = false;
                    }
                    m_isFrameFrocessing = false;
                    m_currentFrame = null;
                    frameID = -1;
                    requestRender();
                    break;
                // A frame was applied during a replay, so its operation is already in the history.
                // Only the operation at the current position gets the new picture bounds, and only
                // if it is a frame operation.
                case 12:
                    int currPos = editorActionQueue.getCurrentPos();
                    if (currPos >= 0) {
                        if (editorActionQueue.getOperation(currPos) instanceof IActionQueue.IFrameOperation)
                            ((IActionQueue.IFrameOperation) editorActionQueue.getOperation(currPos)).setCurPictureSize(new RectF(m_renderer.getLeft(), m_renderer.getTop(),
                                    m_renderer.getRight(), m_renderer.getBottom()));
                    }
                    break;
                // Frame loading failed. The dialog closes, and an alert asks whether to retry with
                // the same frame and listener.
                case 13:
                    showFrameLoadingDialog = false;
                    if (frameProcDlg != null) {
                        frameProcDlg.dismiss();
                        frameProcDlg = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            // Cleared before showFrame, which returns at once while the error flag
                            // is set.
                            m_renderer.frameLoadingError = false;
                            showFrame(m_currentFrame, m_frameShowRes);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel ends the attempt: the listener is told of the error, the
                            // frame is dropped and a running rule ends.
                            if(m_frameShowRes != null) {
                                m_frameShowRes.errorOccurred();
                            }
                            m_currentFrame = null;
                            dialog.dismiss();
                            m_renderer.frameLoadingError = false;
                            isApplyingRule = false;
                        }
                    });
                    builder.setMessage("Try again?").setTitle("Frame downloading error");
                    // Back and outside touches cannot close the alert, and both buttons clear the
                    // error flag.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                // Built here on the handler's thread for doOperationFromList, which spins until
                // the flag is set. The object is assigned before the flag.
                case CREATE_MULTISTICKERQUEUE_ELEMENT:
                    m_createdQueueEnh = new MultiStickers(getContext(), m_stickersColl, PhotoGLSurfaceView.this);
                    m_createdQueueEnhComplited = true;
                    break;
                case CREATE_COLLAGE_ELEMENT:
                    m_createdQueueEnh = new CollageEnhance(getContext(), m_collagesCollection, PhotoGLSurfaceView.this, false);
                    m_createdQueueEnhComplited = true;
                    break;
                // Surface ready or resized. It marks the renderer initialized and tells the
                // invalidate listener. When the factory asked for a preview gallery, the gallery
                // is created the first time and updated afterwards.
                case 11:
                    isRendererInitialized = true;
                    if (pictureInvalidateListener != null) {
                        pictureInvalidateListener.onInvalidate();
                    }
                    if (!m_createPrevGal)
                        break;
                    if (m_prevGallery == null) {
                        previewToolbarCreated = true;
                        Context ctx = getContext();
                        m_prevGallery = new PreviewGallery((PhotoEditorActivity) ctx, PhotoGLSurfaceView.this);
                    } else
                        m_prevGallery.update();
                    break;
                // A filter has been applied, so isFilterProcessing now reports false.
                case 8:
                    m_isFilterFrocessing = false;
                    break;
                // Every render request redraws. When it ends an undo or redo, the progress dialog
                // closes and both flags clear.
                case 7:
                    requestRender();
                    if (m_processingUndoOp || m_processingRedoOp) {
                        if (procDlg != null)
                            procDlg.dismiss();
                        procDlg = null;
                        m_processingUndoOp = false;
                        m_processingRedoOp = false;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Used from both the view's thread and the GL thread. Many calls that change GL state are
     * wrapped in queueEvent, while flags and simple setters are called directly.
     */
    private GLRenderer m_renderer;
    /**
     * Set by message 11 and returned by isInitialized.
     */
    private boolean isRendererInitialized = false;
    private IPictureRenderer.OnPictureInvalidate pictureInvalidateListener = null;
    private IPicturesFiltersCollection m_filtersColl;
    private IPictureEnhancesCollections m_enhancesColl;
    private IPicturesFramesCollection m_framesColl;
    private IStickersCollection m_stickersColl;
    private ICollageDescrCollection m_collagesCollection;
    private IResourcesBaseCollection<IServerFilter> mServerFiltersCollection;
    private float m_prevAngle;

    /**
     * Builds a GLES 2 surface with 8 bits per RGBA channel, a 16-bit depth buffer and no stencil,
     * placed on top of the window with a translucent format. All resource collections come from
     * the factory.
     */
    public PhotoGLSurfaceView(Context context, IResourcesCollectionsFactory resCollFactory, String[] framesToExclude, String[] collagesToInclude, String[]stckrPacksToExclude) {
        super(context);
        Logs.currentMethod(3, "GLSurfaceView");
        // The client version and config chooser must be set before setRenderer, which
        // GLSurfaceView allows only once.
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        m_filtersColl = resCollFactory.getFilterCollection();
        m_enhancesColl = resCollFactory.getEnhancesCollections(this);
        m_framesColl = resCollFactory.getFramesCollection(framesToExclude);
        m_stickersColl = resCollFactory.getStickersCollection(this, stckrPacksToExclude);
        m_createPrevGal = resCollFactory.createPreviewGallery();
        m_collagesCollection = resCollFactory.getCollagesDescriptionCollection(collagesToInclude);
        mServerFiltersCollection = resCollFactory.getServerFiltersCollection();
        m_renderer = new GLRenderer();
        // The handler is assigned before setRenderer starts the GL thread, so the renderer has a
        // message target from the start.
        m_renderer.msgSender = m_Handler;
        setRenderer(m_renderer);
        // Frames are drawn only on requestRender, which is why the edits below request a render
        // after changing state. setRenderMode must follow setRenderer.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * After a configuration change, the renderer sets up a visible crop frame again and it is
     * redrawn.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logs.currentMethod(3, "GLSurfaceView");
        if (m_renderer.showCropFrame) {
            m_renderer.showCropFrame();
            requestRender();
        }
    }

    /**
     * Resets the renderer and applies operations 0 through the current position forward. The
     * non-direct branches of doOperationFromList call it for operations they cannot step back one
     * at a time. The replay itself passes direct = true, so it does not recurse.
     */
    private void applyHistoryToCurPos() {
        m_renderer.setDefaultValues();
        int curPos = editorActionQueue.getCurrentPos();
        Log.i("DEBUG", "history pos=" + curPos);
        for (int i = 0; i <= curPos; i++) {
            IActionQueue.IOperation operation = editorActionQueue.getOperation(i);
            if (operation != null)
                doOperationFromList(operation, true);
        }
    }

    /**
     * Replays operations 0 through the queue's own current position. Null entries are skipped, and
     * a frame loading error stops the replay, leaving later operations unapplied.
     */
    private void processActionQueue(IActionQueue queue) {
        if (queue == null)
            return;
        int iterPos = queue.getCurrentPos();
        for (int i = 0; i <= iterPos; i++) {
            IActionQueue.IOperation operation = queue.getOperation(i);
            if (operation == null)
                continue;
            doOperationFromList(operation, true);
            if (m_renderer.frameLoadingError)
                return;
        }
    }

    /**
     * Applies one history operation to the renderer. Type codes: 0 rotation, 1 vertical flip, 2
     * horizontal flip, 3 crop, 4 filter, 5 frame, 6 enhance, 7 sticker. With direct true the
     * operation is applied forward. With false, a rotation turns the other way, a flip is applied
     * again because a second flip cancels the first, and every other type rebuilds the picture
     * through applyHistoryToCurPos.
     */
    protected void doOperationFromList(IActionQueue.IOperation operation, boolean direct) {
        Log.i("DEBUG", "operation:" + operation.toString());
        switch (operation.getType()) {
            case 2:
                m_renderer.hFlip();
                m_renderer.applyRotation();
                break;
            // applyRotation stores the negated renderer angle, so the forward replay negates it
            // back: a stored 90 rotates by -90, while the non-direct path rotates by 90.
            case 0:
                float angle = ((IActionQueue.IRotationOperation) operation).getAngle();
                int sign = direct ? -1 : 1;
                angle *= sign;
                m_renderer.rotate(angle);
                m_renderer.applyRotation();
                break;
            case 1:
                m_renderer.vFlip();
                m_renderer.applyRotation();
                break;
            // The stored borders are set on the crop tool before crop(), so the same rectangle is
            // cut again.
            case 3:
                if (direct) {
                    CropRect rect = ((IActionQueue.ICropOperation) operation).getCurCropRect();
                    m_renderer.cropTool.setTopBorder(rect.topBorder);
                    m_renderer.cropTool.setBottomBorder(rect.bottomBorder);
                    m_renderer.cropTool.setLeftBorder(rect.leftBorder);
                    m_renderer.cropTool.setRightBorder(rect.rightBorder);
                    m_renderer.crop();
                    break;
                } else {
                    applyHistoryToCurPos();
                }
                break;
            // Collage enhances are not taken from the enhances collection; a new one is built
            // through the handler. The busy wait below needs the handler's thread to be free, so
            // this path must not run on that thread, or the wait never ends.
            case 6:
                IActionQueue.IEnhanceOperation enhOperation = (IActionQueue.IEnhanceOperation) operation;
                IPicturesFilter enhance = null;
                if (enhOperation.getFilterName().equals("collages")) {
                    if (direct) {
                        // Cleared before the request, so a flag left true cannot end the wait
                        // before the new object exists.
                        m_createdQueueEnhComplited = false;
                        m_Handler.sendEmptyMessage(CREATE_COLLAGE_ELEMENT);
                        // the element is created on the UI thread by the handler
                        while (!m_createdQueueEnhComplited) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Takes the object and resets both fields for the next request.
                        enhance = m_createdQueueEnh;
                        m_createdQueueEnh = null;
                        m_createdQueueEnhComplited = false;
                    }
                } else
                    enhance = m_enhancesColl.getFilterByName(enhOperation.getFilterName());
                // makingCollage is set for every enhance. For a collage, the loop below renders
                // again every 50 ms until the flag is false, and only then is the result added to
                // the applied chain.
                if (direct) {
                    m_renderer.makingCollage = true;
                    enhance.setFilterOptions(enhOperation.getFilterOptionStr());
                    m_renderer.applyEnhance((IGLBasePictureFilter) enhance);
                    m_renderer.renderCurentFilter();
                    if (enhOperation.getFilterName().equals("collages")) {
                        Log.i("DEBUG", "waiting");
                        while (m_renderer.makingCollage) {
                            try {
                                Thread.sleep(50);
                                m_renderer.renderCurentFilter();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("DEBUG", "gotcha!");
                    }
                    m_renderer.addAppliedFilter();
                    break;
                } else {
                    applyHistoryToCurPos();
                }
                break;
            case 4:
                IActionQueue.IFilterOperation filterOp = (IActionQueue.IFilterOperation) operation;
                IPicturesFilter filter;
                // Server filters are looked up by ID and others by name. The options saved with
                // the operation are set before the filter is drawn and added to the chain.
                if (filterOp.isServerFilter())
                    filter = this.mServerFiltersCollection.getResourceByID(filterOp.getFilterID());
                else
                    filter = m_filtersColl.getFilterByName(filterOp.getFilterName());
                Log.i("SAVING_PREVIEW filter op 1", "" + Thread.currentThread().getId());
                if (direct) {
                    filter.setFilterOptions(filterOp.getFilterOptionStr());
                    m_renderer.applyFilter((IGLBasePictureFilter) filter);
                    m_renderer.renderCurentFilter();
                    m_renderer.addAppliedFilter();
                    break;
                } else {
                    applyHistoryToCurPos();
                }
                break;
            // Frame replay. In preview mode the frame comes from the preview collection. The
            // posted runnable runs later on the handler's thread; it hooks download progress to
            // the handler and, during a replay, swaps the history dialog for the frame loading
            // dialog.
            case 5:
                IActionQueue.IFrameOperation frameOp = (IActionQueue.IFrameOperation) operation;
                if (direct) {
                    IPicturesFrame picFrame = ((m_renderer.makingPreview)?m_previeFrames:m_framesColl).getFrameByID(frameOp.getFrameID());
                    m_currentFrame = picFrame;
                    IGLPicturesFrame frame = (IGLPicturesFrame) picFrame;
                    if (isApplyingRule)
                        m_renderer.isHistory = false;
                    m_Handler.post(new Runnable() {
                        private final String mDescription = "Show frame loading";

                        @Override
                        public void run() {
                            if (m_currentFrame != null)
                                m_currentFrame.setDownloadingInformer(m_Handler);
                            if (showHistoryProcDialog) {
                                showHistoryProcDialog = false;
                                if (procDlg != null)
                                    procDlg.dismiss();
                                procDlg = null;
                                frameProcDlg = ProgressDialog.show(getContext(), "", "", true, false);
                                showFrameLoadingDialog = true;
                            }
                        }
                    });
                    // Loads the frame on this thread. On a loading error the operation stops here,
                    // and processActionQueue then stops the whole replay.
                    m_renderer.addFrame(frame);
                    if (m_renderer.frameLoadingError)
                        break;
                    frameID = picFrame.getToolID();
                    // In a rule replay, the queue's last operation is removed and the frame stays
                    // shown but unapplied; message 2 then opens the frames toolbar.
                    if (isApplyingRule) {
                        editorActionQueue.delLastOperation();
                        break;
                    }
                    // Otherwise the stored placement is restored and the frame is applied, after
                    // which no frame is pending.
                    m_renderer.pictureInFrameAngle = frameOp.getAngle();
                    m_renderer.pictureInFrameScale = frameOp.getScale();
                    m_renderer.pictureInFrameOffsetX = frameOp.getPictureOffset().x;
                    m_renderer.pictureInFrameOffsetY = frameOp.getPictureOffset().y;
                    m_renderer.applyFrame = true;
                    m_renderer.applyFrame();
                    m_currentFrame = null;
                    frameID = -1;
                    break;
                } else {
                    applyHistoryToCurPos();
                }
                break;
            // Sticker replay uses the same handler handshake as collages, with a new multisticker
            // built on the handler's thread. The flag is not cleared before sending; it starts
            // false, and both handshakes reset it after use.
            case 7:
                if (direct) {
                    m_Handler.sendEmptyMessage(CREATE_MULTISTICKERQUEUE_ELEMENT);
                    IActionQueue.IStickerOperation stickerOp = (IActionQueue.IStickerOperation) operation;
                    // the element is created on the UI thread by the handler
                    while (!m_createdQueueEnhComplited) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    m_createdQueueEnh.setFilterOptions(stickerOp.getFilterOptionStr());
                    m_renderer.applyFilter((IGLBasePictureFilter) m_createdQueueEnh);
                    m_renderer.renderCurentFilter();
                    m_renderer.addAppliedFilter();
                    m_createdQueueEnh = null;
                    m_createdQueueEnhComplited = false;
                    break;
                } else {
                    applyHistoryToCurPos();
                }
                break;
        }
    }

    /**
     * Runs before the GL thread pauses. A visible crop frame's borders are saved for the next
     * replay, both dialogs are closed and nulled, and the renderer is told its surface is going
     * away before super.onPause. The show flags are kept for onResume.
     */
    @Override
    public void onPause() {
        if (m_renderer.showCropFrame) {
            if (m_cropRect == null) {
                m_cropRect = new ICropPicture.CropRect();
            }
            m_cropRect.topBorder = m_renderer.cropTool.m_topBorder;
            m_cropRect.bottomBorder = m_renderer.cropTool.m_bottomBorder;
            m_cropRect.leftBorder = m_renderer.cropTool.m_leftBorder;
            m_cropRect.rightBorder = m_renderer.cropTool.m_rightBorder;
        }
        if (procDlg != null) {
            procDlg.dismiss();
        }
        procDlg = null;
        if (frameProcDlg != null) {
            frameProcDlg.dismiss();
        }
        frameProcDlg = null;
        m_renderer.onSurfaceDestroyed();
        super.onPause();
    }

    /**
     * Shows again the dialogs that were open at pause time. If both were open, only the history
     * dialog returns and the frame flag is dropped. Saved crop borders put the renderer into
     * history mode, in which applyFilter defers and showFrame does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showHistoryProcDialog) {
            procDlg = ProgressDialog.show(getContext(), "", "Processing image...", true, false);
        }
        if (showFrameLoadingDialog) {
            if (showHistoryProcDialog)
                showFrameLoadingDialog = false;
            else
                frameProcDlg = ProgressDialog.show(getContext(), "", "", true, false);
        }
        if (m_renderer.showCropFrame && (m_cropRect != null)) {
            m_renderer.isHistory = true;
        }
        Logs.currentMethod(3, "GLSurfaceView");
    }

    /**
     * Rounds to a number of decimal places: round(1.23456f, 2) gives 123.456, rounded to 123, then
     * divided by 100 to 1.23. Math.round rounds halves up, so -0.125 at two places gives -0.12.
     */
    protected static float round(float d, int decimalPlace) {
        return (float) Math.round(d * Math.pow(10,
                (double) decimalPlace)) / (float) Math.pow(10, (double) decimalPlace);
    }

    /**
     * Appends the recipe's operations to editorActionQueue without clearing it. Returns false when
     * the operations key is missing or an entry is malformed; operations parsed before the failure
     * stay in the queue. A value under the key that is not a JSONArray throws ClassCastException,
     * which is not caught here.
     */
    public boolean JSONtoActionQueue(JSONObject recipe) {
        try {
            JSONArray operations = (JSONArray) recipe.get(FIELD_NAME_OPERATIONS);
            fillActionQueue(editorActionQueue, operations);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes operations 0 through the current position as a recipe. Crop borders are written as
     * fractions of the picture as it was at that step, so each crop shrinks the reference size for
     * later crops. Returns null when the position is below -1 or a JSONException occurs.
     */
    public JSONObject actionQueueToJSON(String userHash, String mainHash, String applyHash, String serverHash) {
        try {
            JSONObject queue = null;
            int curPos = editorActionQueue.getCurrentPos();
            if (curPos < -1)
                return queue;
            queue = new JSONObject();
            queue.put(FIELD_NAME_PROCESSING, PROCESSING_TYPE);
            queue.put(FIELD_NAME_UID, userHash);
            queue.put(FIELD_NAME_HASH, mainHash);
            queue.put(FIELD_NAME_TOKEN, applyHash);
            queue.put(FIELD_NAME_TIME, serverHash);
            JSONArray array = new JSONArray();
            // In GL units the texture spans x from -1 to 1 and y from 1/aspect down to -1/aspect.
            // For a 2000x1000 texture the aspect is 2, so the height is 1, the top edge 0.5 and
            // the left edge -1.
            float previewAspect = (float) m_renderer.texW/m_renderer.texH;
            float centerX = -1.0f;
            float heightGLTex = 2.0f/previewAspect;
            float centerY = heightGLTex/2;
            float widthGLTex = 2.0f;
            for (int i = 0; i <= curPos; i++) {
                JSONObject operation = new JSONObject();
                IActionQueue.IOperation op = editorActionQueue.getOperation(i);
                switch (op.getType()) {
                    case 2:
                        operation.put(OPERATION_FIELD_NAME, OPERATION_NAME_FLIP);
                        operation.put(FLIP_PARAM_ORIENTATION, FLIP_HORIZ_ORIENTATION);
                        break;
                    case 0:
                        operation.put(OPERATION_FIELD_NAME, OPERATION_NAME_ROTATION);
                        // The stored angle is negated, as fillActionQueue negates it back, and
                        // written in 0..360: a stored -30 is written as 30, a stored 30 as 330.
                        float angle = ((IActionQueue.IRotationOperation) op).getAngle();
                        float tmpAngl = 0 - angle;
                        int roundAngle = Math.round(tmpAngl < 0 ? tmpAngl + 360 : tmpAngl);
                        operation.put(ROTATION_PARAM_ANGLE, Integer.toString(roundAngle));
                        break;
                    case 1:
                        operation.put(OPERATION_FIELD_NAME, OPERATION_NAME_FLIP);
                        operation.put(FLIP_PARAM_ORIENTATION, FLIP_VERT_ORIENTATION);
                        break;
                    // Only the filter name is written; the options and the server flag are not.
                    case 4:
                        IActionQueue.IFilterOperation filterOP = (IActionQueue.IFilterOperation) op;
                        operation.put(OPERATION_FIELD_NAME, filterOP.getFilterName());
                        break;
                    case 5:
                        IActionQueue.IFrameOperation frameOP = (IActionQueue.IFrameOperation) op;
                        operation.put(OPERATION_FIELD_NAME, OPERATION_NAME_FRAME);
                        operation.put(FRAME_ID_PARAM_NAME, Integer.toString(frameOP.getFrameID()));
                        // The frame angle is negated and put in 0..360, so a stored 30 becomes
                        // 330. The scale keeps two decimals.
                        float frAng = 0 - frameOP.getAngle();
                        frAng = (frAng >= 0) ? frAng : frAng + 360f;
                        operation.put(FRAME_ANGLE_PARAM_NAME, Integer.toString(Math.round(frAng)));
                        operation.put(FRAME_SCALE_PARAM_NAME, Float.toString(round(frameOP.getScale(), 2)));
                        RectF rect = frameOP.getCurPictureSize();
                        float pictureWidth = rect.width();
                        RectF prevPictureRect = frameOP.getPrevPictureSize();
                        // The picture center plus the user's offset, measured from the framed
                        // picture's left and top edges and divided by its size. With top above
                        // bottom, as in fillActionQueue's rects, RectF.height() is negative, hence
                        // the division by -height. Previous and current bounds of -1, 0.5, 1, -0.5
                        // with no offset give x 1/2 = 0.5 and y 0.5/1 = 0.5.
                        float cX = (prevPictureRect.right + prevPictureRect.left)/2 + frameOP.getPictureOffset().x - rect.left;
                        float cY = rect.top - ((prevPictureRect.top + prevPictureRect.bottom)/2 + frameOP.getPictureOffset().y);
                        cX /= (float) pictureWidth;
                        cY /= (float) -rect.height();
                        operation.put(FRAME_CENTER_PARAM_X, Float.toString(round(cX, 4)));
                        operation.put(FRAME_CENTER_PARAM_Y, Float.toString(round(cY, 4)));
                        // A true frame type means square; applyCurrentFrame sets it for frames
                        // that are not scalable.
                        operation.put(FRAME_TYPE_PARAM, frameOP.getFrameType() ? FRAME_TYPE_PARAM_SQUARE_VAL : FRAME_TYPE_PARAM_STRETCH_VAL);
                        break;
                    case 3:
                        IActionQueue.ICropOperation cropOP = (IActionQueue.ICropOperation) op;
                        CropRect rect2 = cropOP.getCurCropRect();
                        operation.put(OPERATION_FIELD_NAME, OPERATION_NAME_CROP);
                        // Borders become fractions measured from the current left and top edges.
                        // In the 2000x1000 example, left -0.5 gives (-0.5+1)/2 = 0.25, and top
                        // 0.25 gives (0.5-0.25)/1 = 0.25.
                        operation.put(CROP_RECT_LEFT_BORDER, Float.toString(round((rect2.leftBorder - centerX)/widthGLTex, 4)));
                        operation.put(CROP_RECT_RIGHT_BORDER, Float.toString(round((rect2.rightBorder - centerX)/widthGLTex, 4)));
                        operation.put(CROP_RECT_BOTTOM_BORDER, Float.toString(round((centerY - rect2.bottomBorder)/heightGLTex, 4)));
                        operation.put(CROP_RECT_TOP_BORDER, Float.toString(round((centerY - rect2.topBorder)/heightGLTex, 4)));
                        // The cropped area becomes the reference for later crops, centered on the
                        // origin: a crop 1 wide and 0.5 high gives a left edge of -0.5 and a top
                        // edge of 0.25. The square root of a square is the absolute size.
                        widthGLTex = (float) Math.sqrt((rect2.rightBorder - rect2.leftBorder) * (rect2.rightBorder - rect2.leftBorder));
                        heightGLTex = (float) Math.sqrt((rect2.topBorder - rect2.bottomBorder) * (rect2.topBorder - rect2.bottomBorder));
                        centerY = heightGLTex/2;
                        centerX = -widthGLTex/2;
                        break;
                    case 6:
                        // Enhances are left out while the renderer is making a preview, and the
                        // continue skips the put for this index. Otherwise the name and every
                        // option pair are written as strings.
                        if (m_renderer.makingPreview) {
                            continue;
                        }
                        IActionQueue.IEnhanceOperation enhanceOP = (IActionQueue.IEnhanceOperation) op;
                        operation.put(OPERATION_FIELD_NAME, enhanceOP.getFilterName());
                        Pair<String, Object>[] params = enhanceOP.getFilterOptionStr();
                        for (int j=0; j<params.length; j++) {
                            operation.put(params[j].first, params[j].second.toString());
                        }
                        break;
                }
                array.put(i, operation);
            }

            queue.put(FIELD_NAME_OPERATIONS, array);
            return queue;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs one operation on the GL thread for redo, then ends history mode and asks the renderer
     * to draw. A null operation does nothing.
     */
    private class OperationCover implements Runnable {
        private IActionQueue.IOperation m_operation;
        private boolean m_direct;

        OperationCover(IActionQueue.IOperation operation, boolean direct) {

            m_operation = operation;
            m_direct = direct;
        }

        @Override
        public void run() {
            if (m_operation == null)
                return;
            doOperationFromList(m_operation, m_direct);
            m_renderer.isHistory = false;
            m_renderer.renderRequest();
        }
    }

    /**
     * Parses a recipe into the queue, the inverse of actionQueueToJSON. cropRect tracks the
     * picture area after the latest crop, in GL units, starting from the whole texture. Each crop
     * is read relative to it and then replaces it, and frames are placed relative to it.
     */
    protected void fillActionQueue(IActionQueue queue, JSONArray operations) throws JSONException {
        float aspect;
        float centerX;
        float centerY;
        float width;
        float height;
        aspect = (float) m_renderer.texW/ m_renderer.texH;
        CropRect cropRect = new CropRect(); //берём рект для текстуры, который генерится автоматически
        // For a 2000x1000 texture, the starting area runs from -1 to 1 across and from 0.5 down to
        // -0.5.
        cropRect.bottomBorder = -1f/aspect;
        cropRect.leftBorder = -1f;
        cropRect.rightBorder = 1f;
        cropRect.topBorder = 1f/aspect;
        for (int i=0; i < operations.length(); i++) {
            JSONObject operation = operations.getJSONObject(i);
            String opName = operation.getString(OPERATION_FIELD_NAME);
            if (opName.equals(OPERATION_NAME_CROP)) {
                IActionQueue.ICropOperation cropOp = (IActionQueue.ICropOperation) queue.createOperation(3);
                CropRect rect = new ICropPicture.CropRect();
                // For the starting area this gives width 2 and height 1, from left edge -1 and top
                // edge 0.5. An x1 of 0.25 becomes -1 + 0.5 = -0.5, and a y1 of 0.25 becomes 0.5 -
                // 0.25 = 0.25, matching the writer's example.
                width = (float) Math.sqrt((cropRect.rightBorder - cropRect.leftBorder) * ((cropRect.rightBorder - cropRect.leftBorder)));
                height = (float) Math.sqrt((cropRect.topBorder - cropRect.bottomBorder) * ((cropRect.topBorder - cropRect.bottomBorder)));
                centerX = cropRect.leftBorder;
                centerY = cropRect.topBorder;
                rect.bottomBorder = centerY - (Float.parseFloat(operation.getString(CROP_RECT_BOTTOM_BORDER))) * height;
                rect.topBorder = centerY - (Float.parseFloat(operation.getString(CROP_RECT_TOP_BORDER))) * height;
                rect.leftBorder = centerX + (Float.parseFloat(operation.getString(CROP_RECT_LEFT_BORDER))) * width;
                rect.rightBorder = centerX + (Float.parseFloat(operation.getString(CROP_RECT_RIGHT_BORDER))) * width;
                cropOp.setCurCropRect(rect);
                queue.addOperation(cropOp);
                cropRect = rect;
            } else if (opName.equals(OPERATION_NAME_FLIP)) {
                String orientation = operation.getString(FLIP_PARAM_ORIENTATION);
                IActionQueue.IOperation flipOper;
                if (orientation.equals(FLIP_HORIZ_ORIENTATION))
                    flipOper = (IActionQueue.IHorizFlipOperation) queue.createOperation(2);
                else
                    flipOper = (IActionQueue.IVertFlipOperation) queue.createOperation(1);
                queue.addOperation(flipOper);
            } else if (opName.equals(OPERATION_NAME_ROTATION)) {
                IActionQueue.IRotationOperation rotationOper = (IActionQueue.IRotationOperation) queue.createOperation(0);
                float angle = Float.parseFloat(operation.getString(ROTATION_PARAM_ANGLE));
                angle = 0 - angle;
                if (angle > 180)
                    angle = angle - 360;
                rotationOper.setAngle(angle);
                queue.addOperation(rotationOper);
            } else if (opName.equals(OPERATION_NAME_FRAME)) {
                int num = Integer.parseInt(operation.getString(FRAME_ID_PARAM_NAME));
                float angle = Float.parseFloat(operation.getString(FRAME_ANGLE_PARAM_NAME));
                float scale = Float.parseFloat(operation.getString(FRAME_SCALE_PARAM_NAME));
                float cX = Float.parseFloat(operation.getString(FRAME_CENTER_PARAM_X));
                float cY = Float.parseFloat(operation.getString(FRAME_CENTER_PARAM_Y));
                String frameType = operation.getString(FRAME_TYPE_PARAM);
                IActionQueue.IFrameOperation frameOper = (IActionQueue.IFrameOperation) queue.createOperation(5);
                frameOper.setFrameID(num);
                frameOper.setAngle(angle);
                frameOper.setScale(scale);
                if (frameType.equals(FRAME_TYPE_PARAM_SQUARE_VAL))
                    frameOper.setFrameType(true);
                else
                    frameOper.setFrameType(false);
                width = cropRect.rightBorder - cropRect.leftBorder;
                height = cropRect.topBorder - cropRect.bottomBorder;
                aspect = width/height;
                centerX = (cropRect.rightBorder + cropRect.leftBorder)/2;
                centerY = (cropRect.topBorder + cropRect.bottomBorder)/2;
                // For these frame IDs the box is square, with its side set to the shorter side of
                // the area.
                if (num == 3 || num == 8 || num == 9 || num == 10 || num == 11 || num ==13 || num == 14 ) {
//					пропорции 1:1
                    if (aspect > 1)
                        width = height;
                    else
                        height = width;
                }
                // The centerX and centerY terms cancel, leaving cX * width - width/2 and height/2
                // - cY * height. With width 2 and height 1, a cX of 0.75 gives 0.5 and a cY of
                // 0.25 gives 0.25.
                cX = cX * width - centerX + (centerX - width/2);
                cY = cY * -height - (centerY - height/2) + (cropRect.topBorder + cropRect.bottomBorder)/2;
                frameOper.setPictureOffset(new PointF(cX, cY));
                // The area is stored with top above bottom, the orientation that actionQueueToJSON
                // divides by.
                frameOper.setPrevPictureSize(new RectF(cropRect.leftBorder, cropRect.topBorder, cropRect.rightBorder, cropRect.bottomBorder));
                queue.addOperation(frameOper);
            } else if (opName.equals(OPERATION_NAME_BC)) {
                IActionQueue.IEnhanceOperation enhOp = (IActionQueue.IEnhanceOperation) queue.createOperation(6);
                enhOp.setFilterName(opName);
                Pair<String, Object>[] filterOptions = new Pair[2];
                // The values are read with getInt. A fractional value is truncated, and a value
                // that is not a number throws JSONException, which the callers handle.
                filterOptions[0] = new Pair<String, Object>(BC_BRIGHTNESS_PARAM_NAME, operation.getInt(BC_BRIGHTNESS_PARAM_NAME));
                filterOptions[1] = new Pair<String, Object>(BC_CONTRAST_PARAM_NAME, operation.getInt(BC_CONTRAST_PARAM_NAME));
                enhOp.setFilterOptionStr(filterOptions);
                queue.addOperation(enhOp);
            } else if (opName.equals(OPERATION_NAME_SHARPNESS)) {
                IActionQueue.IEnhanceOperation sharpOp = (IActionQueue.IEnhanceOperation) queue.createOperation(6);
                sharpOp.setFilterName(opName);
                Pair<String, Object>[] sharpOptions = new Pair[1];
                sharpOptions[0] = new Pair<String, Object>(SHARPNESS_PARAM_NAME, operation.getInt(SHARPNESS_PARAM_NAME));
                sharpOp.setFilterOptionStr(sharpOptions);
                queue.addOperation(sharpOp);
            } else {
                IActionQueue.IFilterOperation enhOp = (IActionQueue.IFilterOperation) queue.createOperation(4);
                enhOp.setFilterName(operation.getString(OPERATION_FIELD_NAME));
                queue.addOperation(enhOp);
            }
        }
    }

    /**
     * Replaces the history with a JSON array of operations and marks it for replay. A call made
     * while a rule is running is ignored.
     */
    @Override
    public void applyRule(String rule) {
        if (isApplyingRule)
            return;
        isApplyingRule = true;
        try {
            JSONArray recipe = new JSONArray(rule);
            // The rule is first parsed into a throwaway queue, so a malformed rule returns before
            // editorActionQueue is cleared.
            fillActionQueue(new ActionQueue(), recipe);
            editorActionQueue.clear();
            fillActionQueue(editorActionQueue, recipe);
            // hideFrame does nothing while a frame is being applied.
            hideFrame();
        } catch (JSONException e) {
            isApplyingRule = false;
            return;
        }
        // This only sets the history flags; the replay itself runs when message 1 arrives.
        applyAllHistory();
        requestRender();
    }

    /**
     * While a touch-managed enhance is applied, it receives every event and the view does nothing
     * else. Otherwise y is flipped to count upward (height minus y) for the crop tool, and moves
     * drive the crop borders and the pending frame.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        Logs.currentMethod(3, "GLSurfaceView");
        if (m_isAppliedFilter && m_appliedFilter instanceof ITouchManagedEnhance) {
            ((ITouchManagedEnhance) m_appliedFilter).setMouseParams(e, getHeight());
            return true;
        }
        final float x = e.getX(); // возвращает координату х точки, в которой произошло событие
        final float y = e.getY(); // возвращает координату y точки, в которой произошло событие

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (m_renderer.showCropFrame)
                    m_renderer.cropTool.beginDrag(x, getHeight() - y);
                break;
            // Lifting the finger ends any crop drag and resets the one-finger origin to 0.
            case MotionEvent.ACTION_UP:
                m_renderer.cropTool.stopDrag();
                m_PreviousX = 0;
                m_PreviousY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (m_renderer.showCropFrame) {
                    m_renderer.cropTool.setBorders(x, getHeight() - y);
                    requestRender();
                }
                // Two fingers rotate and scale the frame
                if (e.getPointerCount() == 2 && m_currentFrame != null) {
                    float x0 = e.getX(0);
                    float x1 = e.getX(1);
                    float y0 = e.getY(0);
                    float y1 = e.getY(1);
                    float dx = x0 - x1;
                    float dy = y0 - y1;
                    // Degrees from atan2, truncated to int, lie within -180..180; fingers offset
                    // by dx 10 and dy 10 give 45. The first move only records the angle, and an
                    // unchanged angle skips the rest of the move handling, scaling included.
                    int newAngle = (int) Math.toDegrees(Math.atan2(dy, dx));
                    if (prAngl == -400) {
                        prAngl = newAngle;
                        break;
                    }
                    if (prAngl == newAngle)
                        break;
                    m_renderer.rotate(newAngle - prAngl);
                    prAngl = newAngle;
                    // The scale changes by one step once the distance differs from the last step
                    // by more than 20 px: going from 100 to 125 gives one increase, and the
                    // baseline becomes 125.
                    float newDist = (float) Math.sqrt(dx * dx + dy * dy);
                    if (prevDist < 0)
                        prevDist = newDist;
                    else
                        if (Math.abs(prevDist - newDist) > 20) {
                            if (prevDist > newDist)
                                m_renderer.decFrameScale();
                            else
                                m_renderer.incFrameScale();
                            prevDist = newDist;
                        }
                }
                // One finger moves the frame
                if (e.getPointerCount() == 1) {
                    if (m_currentFrame != null) {
                        float dx = x - m_PreviousX;
                        float dy = m_PreviousY - y;
                        // The first move after ACTION_UP only records the point; later moves pass
                        // the delta with y flipped so that up is positive. A finger exactly at x
                        // or y 0 counts as no previous point.
                        if (m_PreviousX != 0 && m_PreviousY != 0)
                            m_renderer.moveFrame(dx, dy);
                        m_PreviousX = x;
                        m_PreviousY = y;
                    }
                }
                requestRender();
                break;
            // A lifted finger resets the two-finger baselines, so the next pair starts fresh.
            case MotionEvent.ACTION_POINTER_UP:
                prevDist = -1;
                prAngl = -400;
                Log.d("TOUCH", "POINTER_UP");
                break;
        }
        return true;
    }

    /**
     * Synchronized like applyFilter, so it does not read the flag in the middle of that call.
     */
    @Override
    public synchronized boolean isFilterProcessing() {
        return m_isFilterFrocessing;
    }

    /**
     * Commits a focusable enhance on the GL thread. It draws once, with focus drawing already
     * turned off, then adds the enhance to the chain and requests a render.
     */
    private class ApplyFocusableEnhanceCommand implements Runnable {
        @Override
        public void run() {
            m_renderer.onDrawFrame(null);
            m_renderer.addAppliedFilter();
            m_renderer.renderRequest();
        }
    }

    /**
     * Commits any other filter or enhance: adds it to the chain and requests a render.
     */
    private class ApplyFilterCommand implements Runnable {
        @Override
        public void run() {
            m_renderer.addAppliedFilter();
            m_renderer.renderRequest();
        }
    }

    /**
     * Timer task that cancels m_timer1 and then commits the applied filter on the timer's thread.
     */
    class tmtask extends TimerTask {

        @Override
        public void run() {
            Log.i("DEBUG", "apply...");
            Log.i("DEBUG", "apply ok");
            m_timer1.cancel();
            m_renderer.addAppliedFilter();
        }

    }

    /**
     * Records m_appliedFilter in the history, then commits it on the GL thread. Multistickers get
     * type 7, other enhances type 6 and plain filters type 4; each is built as a filter operation
     * with the filter's ID, name and options. Needs a filter set by applyFilter, applyEnhance or
     * applyFilterWithDelay.
     */
    @Override
    public void addAppliedFilterToChain() {
//	 	Добавляем последний применённый фильтр
        m_isPrevOperation = true;
        m_isNextOperation = false;
        m_isAppliedFilter = false;
        Runnable applyFocusableEnhanceCommand = null;
        IActionQueue.IFilterOperation operation = null;
        if (m_appliedFilter instanceof IPictureEnhance) {
            if (m_appliedFilter instanceof MultiStickers) {
                operation = (IActionQueue.IFilterOperation) editorActionQueue.createOperation(7);
            } else
                operation = (IActionQueue.IFilterOperation) editorActionQueue.createOperation(6);
            if (m_appliedFilter instanceof IFocusableEnhance) {
                ((IFocusableEnhance) m_appliedFilter).forbidDrawingFocus();
                applyFocusableEnhanceCommand = new ApplyFocusableEnhanceCommand();
            } else {
                applyFocusableEnhanceCommand = new ApplyFilterCommand();
            }
        } else {
            operation = (IActionQueue.IFilterOperation) editorActionQueue.createOperation(4);
            applyFocusableEnhanceCommand = new ApplyFilterCommand();
        }
        // The server flag makes replay look the filter up by ID in the server collection.
        if (m_appliedFilter instanceof IServerFilter)
            operation.setServerFilter();
        operation.setFilterID(m_appliedFilter.getToolID());
        operation.setFilterName(m_appliedFilter.getFilterName());
        operation.setFilterOptionStr(m_appliedFilter.getFilterOptions());
        editorActionQueue.addOperation(operation);
        m_appliedFilter = null;
        // The field was cleared on this thread before the commit runs, so a later replay treats
        // the filter as recorded, not pending.
        queueEvent(applyFocusableEnhanceCommand);
    }

    /**
     * Freezes the pending frame's angle, scale, offset and pre-frame bounds into a new operation,
     * and applies the frame on the GL thread. The operation enters the history on message 9. Needs
     * a frame shown through showFrame.
     */
    @Override
    public void applyCurrentFrame() {
        m_isPrevOperation = true;
        m_isNextOperation = false;
        m_isFrameFrocessing = true;
        op = (IActionQueue.IFrameOperation) editorActionQueue.createOperation(5);
        op.setFrameID(m_currentFrame.getToolID());
        op.setAngle(m_renderer.pictureInFrameAngle);
        op.setScale(m_renderer.pictureInFrameScale);
        op.setPictureOffset(new PointF(m_renderer.pictureInFrameOffsetX, m_renderer.pictureInFrameOffsetY));
        op.setPrevPictureSize(m_prevPictureRect);
        // A frame that is not scalable is saved as square.
        op.setFrameType(!m_currentFrame.isScalable());
        queueEvent(new Runnable() {

            @Override
            public void run() {
                m_renderer.applyFrame = true;
                m_renderer.applyFrame();
            }
        });
    }

    /**
     * Applies an enhance at once on the calling thread and marks it pending; it enters the history
     * only through addAppliedFilterToChain.
     */
    @Override
    public void applyEnhance(IPictureEnhance enhance) {
        m_isFilterFrocessing = true;
        m_isAppliedFilter = true;
        m_appliedFilter = enhance;
        m_renderer.applyEnhance((IGLBasePictureFilter) enhance);
        // When the renderer has its shared arrays, slot 7 of the flags gets the texture-change
        // flag, and the size array gets the current texture width and height.
        if (m_renderer.m_flagsHolder != null) {
            m_renderer.m_flagsHolder[7] = m_renderer.m_changeTexture;
            m_renderer.m_sizes[0] = m_renderer.m_curTexW;
            m_renderer.m_sizes[1] = m_renderer.m_curTexH;
            System.out.println("PUSHSIZE: applyEnhance" + m_renderer.m_sizes[0]+ "x" + m_renderer.m_sizes[1] + ";" + m_renderer.m_sizes[2]+ "x" + m_renderer.m_sizes[3]);
        }

    }

    @Override
    public synchronized void applyFilter(IPicturesFilter filter) {
        // During a history replay the filter is only remembered; applyUnfinishedActions applies it
        // once the replay has rebuilt the picture.
        if (m_renderer.isHistory) {
            applyFilterWithDelay(filter);
            return;
        }
        m_isFilterFrocessing = true;
        m_isAppliedFilter = true;
        m_appliedFilter = filter;
        m_renderer.applyFilter((IGLBasePictureFilter) filter);
        if (m_renderer.m_flagsHolder != null) {
            m_renderer.m_flagsHolder[7] = m_renderer.m_changeTexture;
            m_renderer.m_sizes[0] = m_renderer.m_curTexW;
            m_renderer.m_sizes[1] = m_renderer.m_curTexH;
            System.out.println("PUSHSIZE: applyFilter" + m_renderer.m_sizes[0]+ "x" + m_renderer.m_sizes[1]);
        }

    }

    /**
     * Remembers the filter as pending and copies the renderer sizes, without drawing or setting
     * the processing flag.
     */
    @Override
    public void applyFilterWithDelay(IPicturesFilter filter) {
        if (m_renderer.m_flagsHolder != null) {
            m_renderer.m_flagsHolder[7] = m_renderer.m_changeTexture;
            m_renderer.m_sizes[0] = m_renderer.m_curTexW;
            m_renderer.m_sizes[1] = m_renderer.m_curTexH;
            System.out.println("PUSHSIZE: applyFilter" + m_renderer.m_sizes[0]+ "x" + m_renderer.m_sizes[1]);
        }
        m_isAppliedFilter = true;
        m_appliedFilter = filter;
    }

    /**
     * Records the renderer's current rotation as one operation holding the negated total angle,
     * followed by a horizontal and then a vertical flip when those are set; replay applies them in
     * that order. The renderer applies the rotation on the GL thread.
     */
    @Override
    public void applyRotation() {
        m_isPrevOperation = true;
        m_isNextOperation = false;
        m_isRotationChanged = false;

        IActionQueue.IRotationOperation rotate = (IActionQueue.IRotationOperation) editorActionQueue.createOperation(0);
        rotate.setAngle(-m_renderer.totalAngle);

        editorActionQueue.addOperation(rotate);
        if (m_renderer.isHorizFlipped) {
            IActionQueue.IHorizFlipOperation horFlip = (IActionQueue.IHorizFlipOperation) editorActionQueue.createOperation(2);
            editorActionQueue.addOperation(horFlip);
        }
        if (m_renderer.isVertFlipped) {
            IActionQueue.IVertFlipOperation vertFlip = (IActionQueue.IVertFlipOperation) editorActionQueue.createOperation(1);
            editorActionQueue.addOperation(vertFlip);
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                m_renderer.applyRotation();
                m_renderer.renderRequest();
            }
        });
    }

    /**
     * Puts back edits that were pending before a replay: it reapplies m_appliedFilter, restores
     * the crop frame from m_cropRect and reloads m_currentFrame. Does nothing during a rule.
     */
    public void applyUnfinishedActions() {
        if (isApplyingRule)
            return;
        if (m_appliedFilter != null) {
            m_isFilterFrocessing = true;
            m_renderer.applyFilter((IGLBasePictureFilter) m_appliedFilter);
        }
        // The crop tool's borders are set and its lines rebuilt before the crop frame is turned
        // on, so the first draw uses the restored borders.
        if (m_renderer != null && m_renderer.cropTool != null) {
            if (m_cropRect != null) {
                m_renderer.cropTool.setTopBorder(m_cropRect.topBorder);
                m_renderer.cropTool.setBottomBorder(m_cropRect.bottomBorder);
                m_renderer.cropTool.setLeftBorder(m_cropRect.leftBorder);
                m_renderer.cropTool.setRightBorder(m_cropRect.rightBorder);
                m_renderer.cropTool.setLinesCoords();
                m_renderer.showCropFrame = true;
            }
        }
        if (m_currentFrame != null) {
            m_renderer.canShowFrame = true;
            m_renderer.addFrame((IGLPicturesFrame) m_currentFrame);
            frameID = m_currentFrame.getToolID();
        }
    }

    /**
     * Records the visible crop rectangle and cuts on the GL thread; does nothing when no crop
     * frame is shown.
     */
    @Override
    public void cropPicture() {
        if (m_renderer.showCropFrame) {
            m_isPrevOperation = true;
            m_isNextOperation = false;
            CropRect cropRect = getCropRect();
            IActionQueue.ICropOperation cropOperation = (IActionQueue.ICropOperation) editorActionQueue.createOperation(3);
            cropOperation.setCurCropRect(cropRect);
            editorActionQueue.addOperation(cropOperation);
            // getCropRect also stored the borders in m_cropRect; clearing them keeps a later
            // replay from bringing the crop frame back.
            m_cropRect = null;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    m_renderer.crop();
                    m_renderer.isHistory = false;
                    m_renderer.renderRequest();
                    // hideCropFrame runs on the GL thread here; requestRender may be called from
                    // any thread.
                    hideCropFrame();
                }
            });
        }
    }

    /**
     * Drops a pending filter without recording it; nothing happens when none is pending.
     */
    @Override
    public void discardFilter() {
        if (!m_isAppliedFilter)
            return;
        m_isAppliedFilter = false;
        m_appliedFilter = null;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                m_renderer.discardFilter();
            }
        });
    }

    /**
     * Resets the renderer's rotation and clears the change flag; nothing enters the history.
     */
    @Override
    public void discardRotation() {
        m_isRotationChanged = false;
        m_renderer.discardRotation();
        requestRender();
    }

    @Override
    public IPicturesFiltersCollection getFiltersCollection() {
        return m_filtersColl;
    }

    @Override
    public IPictureEnhancesCollections getEnhancesCollections() {
        return m_enhancesColl;
    }

    @Override
    public IPicturesFramesCollection getFramesCollections() {
        return m_framesColl;
    }

    @Override
    public IStickersCollection getStickersCollections() {
        return m_stickersColl;
    }

    @Override
    public boolean isAppliedFilter() {
        return m_isAppliedFilter;
    }

    /**
     * Flips the displayed picture only; the flip enters the history through applyRotation.
     */
    @Override
    public void hFlipPicture() {
        m_renderer.hFlip();
        m_isRotationChanged = true;
        requestRender();
    }

    @Override
    public void setCornerIcon(Bitmap bitmap) {
        m_renderer.cropTool.setIcon(bitmap);
        if (m_renderer.showCropFrame)
            requestRender();
    }

    /**
     * The crop frame is hidden and shown again because showCropFrame does nothing while a frame is
     * visible, so the new mode would not take effect otherwise. The hide also drops the saved
     * borders.
     */
    @Override
    public void setFreeFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(0);
        showCropFrame();
    }

    /**
     * Same hide, set-mode and show sequence as setFreeFraming, with mode 3.
     */
    @Override
    public void set9x16RectangleFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(3);
        showCropFrame();
    }

    @Override
    public void set16x9RectangleFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(5);
        showCropFrame();
    }

    @Override
    public void set4x3RectangleFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(4);
        showCropFrame();
    }

    @Override
    public void set3x4RectangleFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(2);
        showCropFrame();
    }

    @Override
    public void setSquareFraming() {
        hideCropFrame();
        m_renderer.cropTool.setFramingMode(1);
        showCropFrame();
    }

    /**
     * Blocks the caller, polling every 10 ms, until the renderer clears savePicture, then returns
     * the captured image. Must not run on the GL thread: while that thread is blocked in this
     * loop, it cannot draw.
     */
    @Override
    public Bitmap getResultImage() {
        m_renderer.savePicture = true;
        requestRender();
        // wait until the renderer has captured the picture
        while (m_renderer.savePicture) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return m_renderer.resultImage;
    }

    /**
     * Asks the renderer to show the source picture and redraws; the history is not touched.
     */
    @Override
    public void showSourcePicture() {
        m_renderer.showSrcPic();
        requestRender();
    }

    @Override
    public boolean isRitationChanged() {
        return m_isRotationChanged;
    }

    /**
     * Also forgets the saved borders, so applyUnfinishedActions will not restore the crop frame.
     */
    @Override
    public void hideCropFrame() {
        if (m_renderer.showCropFrame) {
            m_renderer.showCropFrame = false;
            m_cropRect = null;
            requestRender();
        }
    }

    @Override
    public void setOnPictureInvalidateListener(
            OnPictureInvalidate pictureInvalidateListener) {
        this.pictureInvalidateListener = pictureInvalidateListener;
    }

    @Override
    public void repaint() {
        requestRender();
    }

    @Override
    public boolean isInitialized() {
        return isRendererInitialized;
    }

    /**
     * Hands the bitmap and its hash to the renderer.
     */
    public void setSourceBitmap(Bitmap picture, String hash) {
        m_renderer.setBitmap(picture, hash);
    }

    /**
     * Rotates the display by -90 degrees, recorded only when applyRotation is called; the
     * anticlockwise method uses +90.
     */
    @Override
    public void rotataPictureClockwise() {
        m_renderer.rotate(-90f);
        m_isRotationChanged = true;
        requestRender();
    }

    @Override
    public void rotatePictureAnticlockwise() {
        m_renderer.rotate(90f);
        m_isRotationChanged = true;
        requestRender();
    }

    @Override
    public void vFlipPicture() {
        m_renderer.vFlip();
        m_isRotationChanged = true;
        requestRender();
    }

    @Override
    public boolean isPrevOperation() {
        return m_isPrevOperation;
    }

    @Override
    public boolean isNexOperation() {
        return m_isNextOperation;
    }

    @Override
    public boolean isFrameProessing() {
        return m_isFrameFrocessing;
    }

    /**
     * Steps back one operation and rebuilds the picture on the GL thread from operations 0 through
     * the new position. Undo stays available when the position was above 0 before the step. The
     * cancelable dialog closes on message 7.
     */
    @Override
    public void undoOperation() {
        System.out.println(editorActionQueue.getCurrentPos());
        if (editorActionQueue.getCurrentPos() > 0){
            m_isPrevOperation = true;
        } else {
            m_isPrevOperation = false;
        }
        m_isNextOperation = true;
        m_processingUndoOp = true;
        procDlg = ProgressDialog.show(getContext(), "", "Processing...", true, true);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                m_renderer.isHistory = true;
                m_renderer.setDefaultValues();
                int curPos = editorActionQueue.getCurrentPos();
                // A position of 3 becomes 2, and operations 0, 1 and 2 are replayed. A position of
                // 0 becomes -1 and nothing is replayed, leaving the renderer reset.
                if (curPos >= 0) {
                    curPos--;
                    editorActionQueue.setCurrentPos(curPos);
                }
                for (int i = 0; i <= curPos; i++) { //Для каждой операции, не доходя до последней
                    IActionQueue.IOperation operation = editorActionQueue.getOperation(i);
                    if (operation != null) {
                        doOperationFromList(operation, true);
                    }
                }
                m_renderer.isHistory = false;
                m_renderer.renderRequest();
            }
        });
    }

    /**
     * Applies only the next operation on the GL thread, in history mode and without a reset. Redo
     * is reported as available when the position is below the count minus 2: position 2 of 5
     * reports more to redo, while position 3 does not.
     */
    @Override
    public void redoOperation() {
        m_renderer.isHistory = true;
        m_processingRedoOp = true;
        m_isPrevOperation = true;
        if (editorActionQueue.getCurrentPos() < editorActionQueue.getOperationsCount() - 2)
            m_isNextOperation = true;
        else
            m_isNextOperation = false;
        procDlg = ProgressDialog.show(getContext(), "", "Processing...",
                true, true);
        IActionQueue.IOperation nextoperation = editorActionQueue.getNextOperation();
        queueEvent(new OperationCover(nextoperation, true));
    }


    /**
     * Builds a preview on the GL thread. The renderer enters preview mode, the given queue is
     * replayed and rendered to a texture, and the captured image is kept in m_previewImg before
     * preview mode ends.
     */
    private class PreviewCreator implements Runnable {

        private IActionQueue m_actQueue;

        public PreviewCreator(IActionQueue m_actQueue) {

            this.m_actQueue = m_actQueue;
        }

        @Override
        public void run() {
            m_renderer.startPreviewCreating(null);
            processActionQueue(m_actQueue);
            m_renderer.renderToTexture(true);
            m_previewImg = m_renderer.resultImage;
            m_renderer.stopPreviewCreating();
        }

    }

    /**
     * Parses the script into a separate queue, so the editor history is untouched, then builds the
     * preview on the GL thread. A malformed script returns quietly, with the listener already
     * stored.
     */
    @Override
    public void processImage(String script, OnFinishBuildingImageListener l) {
        m_finBldListener = l;
        try {
            JSONArray actions = new JSONArray(script);
            ActionQueue newQueue = new ActionQueue();
            fillActionQueue(newQueue, actions);
            queueEvent(new PreviewCreator(newQueue));
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Shows a frame for positioning. It is ignored during a replay, or while a loading error waits
     * for the retry answer. The frame reports download progress to the handler, loading runs on
     * the GL thread, and frameID is set at once, before loading ends.
     */
    @Override
    public void showFrame(IPicturesFrame frame, OnFrameShownResult listener) {
        if (m_renderer.isHistory)
            return;
        if (m_renderer.frameLoadingError)
            return;
        m_frameShowRes = listener;
        // While the history dialog is up, it stays, and no second dialog opens.
        if(!showHistoryProcDialog) {
            frameProcDlg = ProgressDialog.show(getContext(), "", "", true, false);
            showFrameLoadingDialog = true;
        }
        m_currentFrame = frame;
        m_currentFrame.setDownloadingInformer(m_Handler);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                IGLPicturesFrame loadedFrame = (IGLPicturesFrame) m_currentFrame;
                m_renderer.addFrame(loadedFrame);
            }
        });
        frameID = frame.getToolID();
        requestRender();
    }

    /**
     * Removes a pending frame unless one is being applied.
     */
    @Override
    public void hideFrame() {
        if (m_isFrameFrocessing)
            return;
        m_renderer.applyFrame = false;
        m_renderer.deleteFrame();
        m_currentFrame = null;
        frameID = -1;
        requestRender();
    }

    public Rect getFrameHintRect() {
        Rect rect = new Rect(m_renderer.viewPortX0, m_renderer.viewPortY0,
                m_renderer.viewPortWidth, m_renderer.viewPortHeight);
        return rect;

    }

    @Override
    public void showCropFrame() {
        if (!m_renderer.showCropFrame) {
            m_renderer.showCropFrame();
            requestRender();
        }
    }

    /**
     * Snapshot of the crop tool's borders; the same object is kept in m_cropRect for a later
     * replay.
     */
    @Override
    public ICropPicture.CropRect getCropRect() {
        ICropPicture.CropRect rect = new ICropPicture.CropRect();
        m_cropRect = rect;
        rect.topBorder = m_renderer.cropTool.m_topBorder;
        rect.bottomBorder = m_renderer.cropTool.m_bottomBorder;
        rect.leftBorder = m_renderer.cropTool.m_leftBorder;
        rect.rightBorder = m_renderer.cropTool.m_rightBorder;
        return rect;

    }

    /**
     * applyUnfinishedActions uses these borders on the next replay.
     */
    @Override
    public void setCropRect(ICropPicture.CropRect rect) {
        m_cropRect = rect;
    }

    @Override
    public IPicturesFrame getCurrentFrame() {
        return m_currentFrame;
    }

    @Override
    public void showServerFilter() {
    }

    @Override
    public IResourcesBaseCollection<IServerFilter> getServerFilterCollection() {
        return mServerFiltersCollection;
    }

    /**
     * Returns the current position, the index of the last applied operation, not a count: with
     * operations 0 to 2 applied it returns 2.
     */
    public int getOperationCount() {
        return editorActionQueue.getCurrentPos();
    }

    @Override
    public void showGallery() {
        if(m_prevGallery != null) m_prevGallery.show();
    }

    @Override
    public void hideGallery() {
        if(m_prevGallery != null) m_prevGallery.hide();
    }

    public void myHideGallery() {
        if(m_prevGallery != null) m_prevGallery.myHide();
    }

    public void myShowGallery() {
        if (m_prevGallery != null) m_prevGallery.myShow(PhotoGLSurfaceView.this);
    }

    /**
     * Marks a replay as pending. History mode makes applyFilter defer and showFrame return, and
     * the flag tells onResume and frame replay that the history dialog is in use.
     */
    public void applyAllHistory() {
        m_renderer.isHistory = true;
        showHistoryProcDialog = true;
    }

    /**
     * Closes any open dialogs but, unlike onPause, keeps the fields.
     */
    public void dismissDialogs() {
        if (procDlg != null && procDlg.isShowing())
            procDlg.dismiss();
        if (frameProcDlg != null && frameProcDlg.isShowing())
            frameProcDlg.dismiss();
    }

    /**
     * Fully hides the preview gallery when there is one.
     */
    public void onDestroy() {
        if (m_prevGallery != null) m_prevGallery.fullHide();
    }
}
