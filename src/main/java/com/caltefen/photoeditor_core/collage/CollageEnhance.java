/*
 * Lets the user pick a collage, draws its frame over the editor's GL canvas, and fills each hole
 * with a picture clipped by that hole's alpha mask, with add and close icons for editing. A
 * toolbar click adds a load signal and starts a LoadCollageTask thread. The loaded Collage is
 * queued to the GL thread, where setCollage makes it pending and the next applyFilter builds its
 * textures. Later applyFilter calls render the frame and then each hole into the destination
 * texture. Taps arrive through setMouseParams and pick a hole through the holes' hasTouch and an
 * icon through an unprojected point; texture changes are queued back to the GL thread.
 * mAppliedPictures and mPictureTextures are parallel and indexed by hole, and initialize must run
 * on the GL thread before the first applyFilter.
 */
package com.caltefen.photoeditor_core.collage;

import static android.opengl.GLES20.*;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.GestureDetectorCompat;

import com.caltefen.photoeditor_core.IGalleryResultResiver;
import com.caltefen.photoeditor_core.IImageGalleryExecutor;
import com.caltefen.photoeditor_core.Logs;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.touchmanaged.FocusableEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends FocusableEnhance so the inherited offset, scale and angle gestures drive the selected
 * picture. It is also its own Handler.Callback, which receives progress messages from the loader
 * thread.
 */
public final class CollageEnhance extends FocusableEnhance implements IGalleryResultResiver, View.OnClickListener, Closeable, Handler.Callback
{	private String mCollageName;

	/**
	 * Codes handled by handleMessageGL on the GL thread. USE_EDITOR_TEX and DELETE_TEXTURE carry
	 * the hole index in arg1; a loaded collage is sent with the literal code 1 and the Collage in
	 * obj.
	 */
	static final int RECYCLE_TEXTURES = 3;
	static final int DELETE_TEXTURE = 4;
	static final int USE_EDITOR_TEX = 5;

	/**
	 * Codes handled by handleMessage on the constructor's looper. SHOW_PROGRESS is posted with a
	 * delay, and the loader removes it before posting HIDE_PROGRESS, so a fast load never shows
	 * the dialog.
	 */
	private static final int SHOW_PROGRESS = 0;
	private static final int HIDE_PROGRESS = 1;
	static final int PROGRESS_STATUS = 2;

	/**
	 * Z offsets used when translating icons, in both drawButton and the hit tests, so the drawn
	 * icon and its hit box sit at the same place.
	 */
	private static final float BASE_CLOSE_BTN_DIST = -0.01f;
	private static final float BASE_ADD_BTN_DIST = -0.01f;
	/**
	 * Divisor for the icon half-extent. An icon 60 px wide at a GL scale of 0.01 spans 0.6 / 1.5 =
	 * ±0.4 GL units.
	 */
	private static final float ICON_SCALE = 1.5f;

	/**
	 * Keys shared by setFilterOptions and getFilterOptions; they must agree so saved options
	 * restore the same collage and pictures.
	 */
	private final String APPLIED_PICTURES_ARRAY_PARAM = "appliedPictures";
	private final String APPLIED_COLLAGE_ID_PARAM = "appliedCollage";

	/**
	 * Passes separate image and mask coordinates, so a picture can be moved, scaled and rotated
	 * while its hole mask stays fixed to the quad.
	 */
	private static final String blendingVertexShader =
					"attribute vec4 position;" +
					"attribute vec4 inputImageCoordinate;" +
					"attribute vec4 inputMaskCoordinate;" +
					"uniform mat4 uMVPMatrix;" +

					"varying vec2 imageCoordinate;" +
					"varying vec2 maskCoordinate;" +

					"void main() {" +
						"gl_Position =  uMVPMatrix * position;" +
						"imageCoordinate = inputImageCoordinate.xy;" +
						"maskCoordinate = inputMaskCoordinate.xy;" +
					"}";

	/**
	 * Outputs transparent black wherever the picture coordinates leave [0,1], and otherwise the
	 * picture colour times the mask alpha. The result is premultiplied, matching the GL_ONE,
	 * GL_ONE_MINUS_SRC_ALPHA blend used while drawing pictures.
	 */
	private static final String blendingFragmentShader =
					"precision highp float;" +
					"varying highp vec2 imageCoordinate;" +
					"varying highp vec2 maskCoordinate;" +

					"uniform sampler2D inputImageTexture;" +
					"uniform sampler2D inputMaskTexture;" +

					"void main() {" +
						"vec4 resColor = vec4(0.0, 0.0, 0.0, 0.0);" +

						"vec2 texPos = imageCoordinate;" +
						"if ((texPos.x >= 0.0) && (texPos.x <= 1.0) && (texPos.y >= 0.0) && (texPos.y <= 1.0)) {" +
							"resColor = texture2D(inputImageTexture, imageCoordinate);" +
							"resColor = resColor * texture2D(inputMaskTexture, maskCoordinate).a;" +
						"};" +

						"gl_FragColor = resColor;" +
					"}";


	/**
	 * Plain textured-quad shader pair, used for the frame, the base photo and the icons.
	 */
	protected static final String normalDrawingVertexShader =
					"attribute vec4 position;"
					+ "attribute vec4 inputTextureCoordinate;"
					+ "uniform mat4 uMVPMatrix;"
					+ "varying vec2 textureCoordinate;"
					+ "void main()"
					+ "{"
					+ "gl_Position =  uMVPMatrix * position;"
					+ "textureCoordinate = inputTextureCoordinate.xy;"
					+ "}";
	protected static final String normalDrawingFragmentShader =
					"precision highp float;"
					+ "varying highp vec2 textureCoordinate;"
					+ "uniform sampler2D inputImageTexture;"
					+ "void main()"
					+ "{"
					+ "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);"
					+ "}";

	/**
	 * Descriptions turned into toolbar buttons, iterated once in createToolBar.
	 */
	private final ICollageDescrCollection mCollageDescriptions;

	private static final String FILTER_NAME = "collages";
	private static final int FILTER_ID = 50000;

	// Tool bar.
	private View  mToolBarView = null;
	/**
	 * Selectors for drawButton, which picks the icon texture, position and rotation from this
	 * value.
	 */
	private final int ADD_BTN = 0x64;
	private final int CLOSE_BTN = 0xc8;

	private IImageGalleryExecutor mGalleryExecutor = null;

	private Handler mHandler = null;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Set by initialize and cleared by the task itself after a successful load; tasks started from
	 * onClick are not stored here.
	 */
	private LoadCollageTask mLoadCollageTask = null;

	/**
	 * Maps each toolbar ImageView to its description in collection order; onClick and
	 * selectCollageByName look buttons up here.
	 */
	private LinkedHashMap<ImageView, ICollageDescription> mToolbarButtons = new LinkedHashMap<ImageView, ICollageDescription>();

	/**
	 * Replaced on every applyFilter; invalidateMatrixCreator uses it to ask for a canvas the size
	 * of the collage background.
	 */
	private IGLBasePictureFilter.IFiltersMatrixCreator mFiltersMatrixCreator = null;

	/**
	 * mCollage is the collage being drawn. mPendingCollage comes from the GL-thread message or
	 * from initialize, and is set up at the next applyFilter whose canvas matches its background.
	 */
	private Collage mCollage = null;
	private Collage mPendingCollage = null;
	/**
	 * GL texture of the collage frame bitmap, or -1 when there is none; recycleCollage deletes it.
	 */
	private int mCollageTextureID = -1;
	/**
	 * The editor's current source texture, kept equal to params.srcTexture by applyFilter. Holes
	 * may show it, but deleteTexture and recycleCollage skip it.
	 */
	private int mEditorTextureID = -1;
	/**
	 * File name of the editor bitmap. A picture whose file name equals it reuses mEditorTextureID
	 * instead of loading a bitmap.
	 */
	private String mEditorTextureFile = null;

	/**
	 * Icon quad corners (12 floats: four x,y,z vertices) and their direct buffers, built on demand
	 * by invalidateIconsCoordsBuf after initialize nulls the buffers.
	 */
	private float[] mAddIconCoordsArray, mCloseIconCoordsArray;
	private FloatBuffer mAddIconCoordsBuffer, mCloseIconCoordsBuffer;
	private int mAddIconTexture = -1;
	private Point mAddIconSize = new Point();
	private int mCloseIconTexture = -1;
	private Point mCloseIconSize  = new Point();
	/**
	 * mCollageTextures holds one alpha mask per hole. mPictureTextures holds the picture texture
	 * shown in each hole, indexed like mAppliedPictures, and mAddIconTexture there marks an empty
	 * hole.
	 */
	private int[] mCollageTextures = null;
	private int[] mPictureTextures = null;

	/**
	 * Program linked from the blending shaders and used by drawPicture3.
	 */
	private int m_visableRectProgram = -1;
	private Bitmap mAddedImage = null;

	/**
	 * Set by setFilterOptions. It makes initialize load the collage synchronously and makes
	 * drawButton return without drawing.
	 */
	private boolean m_loadingFromParams = false;

	/**
	 * One CollagePicture per hole, with entry i matching hole i; filled on the first set-up of a
	 * collage or from restored options.
	 */
	private final List <CollagePicture> mAppliedPictures = new ArrayList <CollagePicture>();
	/**
	 * mEditorTextureSize is the editor bitmap size used to compute a picture's aspect;
	 * mLastTextureSize records the last canvas size seen by applyFilter.
	 */
	private final Point mEditorTextureSize = new Point();
	private final Point mLastTextureSize = new Point();

	/**
	 * Height used to flip the touch Y into GL window coordinates; supplied by setMouseParams.
	 */
	private float mScreenOffsetY;

	/**
	 * Index of the selected hole, or -1. The gesture callbacks write offset, angle and scale into
	 * this picture.
	 */
	private int m_selectedArea;

	/**
	 * The last params.filterMatrices given to render. onSingleTapConfirmed reads the view block at
	 * offset 16 and the projection at offset 32.
	 */
	private float[] mMatricesArray;

	private GestureDetectorCompat mTapDetector = null;

	/**
	 * Set by a toolbar click so the next collage replaces the pictures; stays false when restoring
	 * a collage, so those pictures are kept.
	 */
	private boolean mClearPictures = false;

	private boolean mIsGrid = false;

	private int mPashal = 0;

	/**
	 * Id of the thread that ran initialize; traceMethod compares against it to choose a log
	 * priority.
	 */
	private static long mGLThreadId;

	/**
	 * The updater passed to the constructor, cast to GLSurfaceView, so that updater must be a
	 * GLSurfaceView or the cast throws ClassCastException.
	 */
	private final GLSurfaceView mGlSurfaceView;

	public CollageEnhance (Context context, ICollageDescrCollection collages, IPictureUpdater updater, boolean isGrid)
	{
		super (context);

		setUpdeter (updater);

		m_selectedArea = -1;
		mIsGrid = isGrid;
		// Handler(Callback) binds to the constructing thread's Looper, so the constructor must run
		// on a thread that has one.
		mHandler = new Handler (this);
		mCollageDescriptions = collages;
		mGlSurfaceView = (GLSurfaceView)updater;

		// Setup click listener.
		mTapDetector = new GestureDetectorCompat (
				context,
				new SingleTapConfirmedListener (this));
		traceMethod ();
	}

	/**
	 * Forwards only confirmed single taps, so double taps and drags do not change the selected
	 * hole.
	 */
	private final static class SingleTapConfirmedListener extends GestureDetector.SimpleOnGestureListener
	{
		private final CollageEnhance mCollageEnhance;

		SingleTapConfirmedListener (final CollageEnhance ce)
		{
			mCollageEnhance = ce;
		}

		@Override
		public boolean onSingleTapConfirmed (final MotionEvent event)
		{
			return mCollageEnhance.onSingleTapConfirmed (event);
		}
	}

	/**
	 * Maps the tap twice. It goes to mask space to choose a hole, and through gluUnProject to GL
	 * space for the icon hit tests. It then runs the add or close action of the chosen hole. It
	 * returns true to consume the tap even when no collage is loaded.
	 */
	final boolean onSingleTapConfirmed (final MotionEvent e)
	{
		if (mCollage == null)
		{
			return true;
		}
		traceMethod ();

		float glMatrix [] = new float [16];
		float mtrxProjection [] = new float [16];

		// The model-view is the identity times the block at offset 16; the scale by one leaves it
		// unchanged.
		Matrix.setIdentityM (glMatrix, 0);
		Matrix.scaleM (glMatrix, 0, 1f, 1f, 1f);
		Matrix.multiplyMM (glMatrix, 0, mMatricesArray, 16, glMatrix, 0);
		System.arraycopy (mMatricesArray, 32, mtrxProjection, 0, 16);

		// The unprojection viewport uses the image origin and viewport size set by setImageParams.
		int mtrxView[] = new int[] {imgX0, imgY0, viewPortW, viewPortH};

		final float touchX = e.getX ();
		// GL window Y grows upward, so the touch Y is flipped against the offset from
		// setMouseParams.
		final float touchY = mScreenOffsetY - e.getY ();

		// The depth from getWinZ feeds gluUnProject. result[0] and result[1] become the
		// object-space point used by the icon hit tests.
		float depth = getWinZ (touchX, touchY, mtrxProjection, glMatrix);

		float result [] = new float [4];
		GLU.gluUnProject (
				touchX,
				touchY,
				depth,
				glMatrix, 0,
				mtrxProjection, 0,
				mtrxView, 0,
				result, 0);

		// Hole selection uses the raw touch converted to viewport and then to mask space, separate
		// from the unprojected point.
		final PointF touchPoint = new PointF (e.getX (), e.getY ());
		touchToViewport (touchPoint);
		mCollage.touchToMask (touchPoint, viewPortW, viewPortH);
		// The selection is stored before the hit tests because isAddButtonPressed and
		// isCloseButtonPressed read m_selectedArea.
		final int selectedArea = m_selectedArea = getSelectedArea (touchPoint);


		if (selectedArea != -1)
		{
			// Loads the picture's saved transform into the inherited gesture state, so later drags
			// continue from its current place.
			final CollagePicture currentPicture = mAppliedPictures.get (selectedArea);
			setOffset (currentPicture.getOffsetX (), currentPicture.getOffsetY ());
			setScale (currentPicture.getScale ());
			setAngle (currentPicture.getAngle ());

			// An empty hole shows the add icon. Tapping the icon opens the gallery when some hole
			// already holds a picture; otherwise the editor's own texture is placed in this hole
			// on the GL thread.
			if (mPictureTextures [currentPicture.mIndex] == mAddIconTexture)
			{
				if (isAddButtonPressed (result[0], result[1]))
				{
					boolean isAnyPictureExist = false;
					for (final CollagePicture pic: mAppliedPictures)
					{
						if (mPictureTextures [pic.mIndex] != mAddIconTexture)
						{
							isAnyPictureExist = true;
							break;
						}
					}

					if (isAnyPictureExist)
					{
						mGalleryExecutor.openImageGallery ();
					}
					else// allow to edit base image
					{
						sendMessageToGlThread (Message.obtain (null, USE_EDITOR_TEX, currentPicture.mIndex, 0));
					}
				}
			}
			else
			{
				if (isCloseButtonPressed (result[0], result[1]))
				{
					// Resets the transform and file name on this thread. The texture is deleted on
					// the GL thread, where GL calls are valid, and the hole then shows the add
					// icon.
					currentPicture.clear ();
					sendMessageToGlThread (Message.obtain(null, DELETE_TEXTURE, currentPicture.mIndex, 0));
					m_selectedArea = -1;
				}
			}
		}

		redraw();
		return  true;
	}

	/**
	 * Returns the first hole whose hasTouch accepts the mask-space point, or -1, so with
	 * overlapping holes the lower index wins.
	 */
	private final int getSelectedArea (final PointF touchPoint)
	{
		for (int i = 0; i < mCollage.getHoles ().length; i++)
		{
			if (mCollage.getHoles () [i].hasTouch (touchPoint))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Per-hole state: the file name, the transform kept by the base class, and the picture aspect.
	 * mIndex ties it to the hole, mask and texture arrays.
	 */
	private final static class CollagePicture extends FocusableEnhance.AnAppliedPictire
	{
		private static final float PICTURE_COORDS_SCALE = 2.0f;

		private String mFileName;

		private final int mIndex;
		private final PointF mRatio = new PointF ();
		private final float[] mTextureCoordinates = new float [8];
		private final android.graphics.Matrix mTransformMatrix = new android.graphics.Matrix ();

		CollagePicture (final int index, final CollageEnhance collageEnhance)
		{
			super (PICTURE_COORDS_SCALE);
			clear ();
			mIndex = index;
		}

		/**
		 * Back to no file with an identity transform: zero offset and angle, scale one.
		 */
		private final void clear ()
		{
			mFileName = null;
			setOffset (0f, 0f);
			setAngle (0f);
			setScale (1f);
		}

		private final void setFileName (final String fileName)
		{
			if (TextUtils.equals (mFileName, fileName))
			{
				return;
			}
			mFileName = fileName;
		}

		/**
		 * Builds the picture UVs by applying the inverse of the user transform to
		 * Utils.UV_COORDINATES: mask ratio, inverse scale, negated offset, rotation, picture
		 * ratio, then a 0.5 shift. A user scale of 2 multiplies the coordinates by 0.5 before the
		 * offset.
		 */
		final void getTextureCoordinates (final PointF ratio, final FloatBuffer buffer)
		{
			final float x = -getOffsetX ();
			final float y = -getOffsetY ();
			final float scale = 1f / getScale ();
			final float angle = -getAngle ();

			mTransformMatrix.reset ();
			mTransformMatrix.postScale (ratio.x, ratio.y); // Setup mask ratio.
			mTransformMatrix.postScale (scale, scale);
			mTransformMatrix.postTranslate (x, -y);
			// angle is already negated and postRotate gets -angle, so the net rotation is
			// getAngle() degrees about the origin.
			mTransformMatrix.postRotate (-angle, 0f, 0f);
			mTransformMatrix.postScale (mRatio.x, mRatio.y); // Setup picture ratio.
			mTransformMatrix.postTranslate (.5f, .5f);
			mTransformMatrix.mapPoints (mTextureCoordinates, Utils.UV_COORDINATES);

			// Writes from the buffer's current position and then rewinds it for
			// glVertexAttribPointer; drawPicture3 passes a fresh buffer each time.
			buffer.put (mTextureCoordinates);
			buffer.position (0);
		}

		/**
		 * Stores an aspect correction that scales the longer side down. A 1200x800 picture gives
		 * ratio 1.5 and mRatio (0.667, 1); an 800x1200 picture gives ratio 0.667 and mRatio (1,
		 * 0.667). A zero height makes the ratio infinite or NaN.
		 */
		final void setPictureSize (final float width, final float height)
		{
			final float ratio = width / height;

			if (width > height)
			{
				mRatio.set (1f / ratio, 1f);
			}
			else
			{
				mRatio.set (1f, ratio);
			}
		}
	}

	/**
	 * Logs the method name at stack frame 3: at DEBUG on the main thread, VERBOSE on the thread
	 * recorded by initialize, and INFO on any other thread.
	 */
	private final static void traceMethod ()
	{
		final long id = Thread.currentThread ().getId ();
		Log.println (Looper.getMainLooper ().getThread ().getId () == id ?
						Log.DEBUG :
						mGLThreadId == id ? 
							Log.VERBOSE :
							Log.INFO, TAG, Thread.currentThread ().getStackTrace () [3].getMethodName ());
	}

	/**
	 * Loads a collage off the UI thread. It holds weak references so a pending load does not keep
	 * the handler or the enhance alive. Each run waits for one notifyForLoad signal and then
	 * consumes it. Loading happens under a separate lock, so loads run one at a time without
	 * holding the monitor.
	 */
	private final static class LoadCollageTask implements Runnable
	{

		private final WeakReference<Handler> mHandler;
		private final WeakReference<CollageEnhance> mCollageEnhance;
		private final String mName;
		private final Context mContext;
		private String mFilesPath;

		LoadCollageTask (final Handler handler, final String name, final Context context, final String filesPath, final CollageEnhance collageEnhance)
		{
			mHandler = new WeakReference<Handler > (handler);
			mCollageEnhance = new WeakReference<CollageEnhance > (collageEnhance);
			mName = name;
			mContext = context;
			mFilesPath = filesPath;
		}

		@Override
		public final void run ()
		{
			// Blocks until a signal is counted. An interrupt is only printed, and the loop waits
			// again.
			synchronized (monitor)
			{
				while (ready == 0)
				{
					try
					{
						monitor.wait ();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace ();
					}
				}
				// Consume one signal so each task takes its own notifyForLoad.
				ready--;
			}
			// Held through loading and hand-off so that two loaders never load or post at the same
			// time.
			synchronized (loadLock)
			{
				traceMethod ();

				final Handler handler = mHandler.get ();
				// Returns when the handler has been collected; the signal taken above is not given
				// back.
				if (handler == null)
				{
					return;
				}
				// A null result is treated as a failed load.
				final Collage collage = CollageProvider.loadCollage (mName, mContext, mFilesPath, handler);
				Log.e (TAG, "Collage Loaded");
				// Cancels a still-delayed SHOW_PROGRESS. HIDE_PROGRESS carries the name only on
				// success, and handleMessage uses that to tell success from failure.
				handler.removeMessages (SHOW_PROGRESS);
				final Message collageLoaded = Message.obtain (handler, HIDE_PROGRESS, collage != null ? mName : null);
				collageLoaded.sendToTarget ();

				final CollageEnhance collageEnhance = mCollageEnhance.get ();
				if ((collage != null) && (collageEnhance != null))
				{
					// Sends the collage to the GL thread with code 1, where setCollage makes it
					// pending. redraw then triggers the applyFilter that sets it up.
					collageEnhance.mLoadCollageTask = null;
					collageEnhance.sendMessageToGlThread (Message.obtain (null, 1, collage));
					collageEnhance.redraw ();
				}
			}
		}

	}

	/**
	 * Per-frame entry on the GL thread. It updates the viewport and the GL-per-texel factors,
	 * follows a changed editor texture into a hole that still shows the old one, and then either
	 * sets up a pending collage without rendering or renders. Exceptions are printed and the frame
	 * is dropped.
	 */
	@Override
	public void applyFilter (final IGLBasePictureFilter.FilterParams params)
	{
		try
		{
			setImageParams (params.viewPortX0, params.viewPortY0, params.viewPortWidth, params.viewPortHeight,
							params.texWidth, params.texHeight);
			// GL units per texel. A glWidth of 2 over a texWidth of 1000 gives 0.002.
			final float scaleX = params.glWidth / params.texWidth;
			final float scaleY = params.glHeight / params.texHeight;

			setGl2ScrWidthFactor (scaleX);
			setGl2ScrHeightFactor (scaleY);

			mFiltersMatrixCreator = params.matrixCreator;
			mLastTextureSize.set (params.texWidth, params.texHeight);
			
			// When the editor swaps its source texture, the first hole still showing the old id
			// takes the new one, with its aspect taken from the stored editor size.
			if (mEditorTextureID != params.texArray.get (params.srcTexture))
			{
				if (mPictureTextures != null)
				{
					for (int i = 0; i < mPictureTextures.length; i++)
					{
						if (mPictureTextures[i] == mEditorTextureID)
						{
							final CollagePicture p = mAppliedPictures.get (i);
							p.setPictureSize (mEditorTextureSize.x * scaleX, mEditorTextureSize.y * scaleY); // Init texture size.
							mPictureTextures [i] = params.texArray.get (params.srcTexture);

							break;
						}
					}
				}
				mEditorTextureID = params.texArray.get (params.srcTexture);
			}

			logTextures (params.texArray.toArray (new Integer [params.texArray.size ()]));

			mEditorTextureFile = params.mBitmapFileName;

			// A pending collage is set up only once the canvas matches its background. Otherwise a
			// new canvas size is requested and the frame is skipped, so set-up waits for a later
			// applyFilter.
			if (mPendingCollage != null)
			{
				if (invalidateMatrixCreator (mPendingCollage, params))
				{// Bitmap wrong size, ignore it.
					return;
				}
				// Setup collage parameters.
				invalidateCollageInternal (mPendingCollage, params);
				mPendingCollage = null;
				m_updater.repaint ();

				return;
			}
			if (mCollage != null)
			{
				if (invalidateMatrixCreator (mCollage, params))
				{// Bitmap wrong size, ignore it.
					return;
				}
				// Icon quads depend on the GL scale and are built on first use after initialize
				// has nulled them.
				invalidateIconsCoordsBuf (scaleX, scaleY);
			}
			else
			{
				// With no collage, the editor size is tracked so the first picture of a later
				// collage gets the right aspect.
				mEditorTextureSize.set (params.texWidth, params.texHeight);// synchronize base texture size.
			}
			render (params);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	private final static void logTextures (final int[] textures)
	{
		Log.d (TAG, "picTexts: " + Arrays.toString (textures));
	}

	/**
	 * Overload for the boxed ids in params.texArray; the int[] form adds a prefix to the log line.
	 */
	private final static void logTextures (final Integer[] textures)
	{
		Log.d (TAG, Arrays.toString (textures));
	}

	private static final int LOG_LEVEL = Log.DEBUG;

	/**
	 * Reads eight floats from the buffer's position, which advances it.
	 */
	private final static void logRect (final String logName, final FloatBuffer rectBuf)
	{
		float rect[] = new float [8];
		rectBuf.get (rect);
		logRect (logName, rect);
	}

	private static final String FORMAT_FLOAT = "%+1.1f";
	/**
	 * FORMAT_RECT prints four coordinate pairs, each value signed with one decimal, such as [+0.5,
	 * -1.0].
	 */
	private static final String FORMAT_COORDINATES = '[' + FORMAT_FLOAT + ", " + FORMAT_FLOAT + ']';
	private static final String FORMAT_RECT = FORMAT_COORDINATES + "; " + FORMAT_COORDINATES + "; "
					+ FORMAT_COORDINATES + "; " + FORMAT_COORDINATES + '.';

	private final static void logRect (final String logName, final float[] rect)
	{
		logRect (logName, rect [0], rect [1], rect [2], rect [3], rect [4], rect [5], rect [6], rect [7]);
	}

	/**
	 * A zero or negative count appends nothing.
	 */
	private final static void concatRepStr (final StringBuilder out, final String concat, final int count)
	{
		for (int i = 0; i < count; i++)
		{
			out.append (concat);
		}
	}

	private final static String pseudoLine (final String label, final String head, final String conc, final String tail, final int size)
	{
		final boolean centerLabel = !TextUtils.isEmpty (label);
		final int padd = centerLabel ? (size - 2 - label.length ()) / 2 : -1;
		StringBuilder out = new StringBuilder ();
		out.append (head);
		if (padd != -1)
		{
			concatRepStr (out, conc, padd);
			out.append (label);
			concatRepStr (out, conc, padd);
		}
		else
		{
			concatRepStr (out, conc, size - 2);
		}
		out.append (tail);

		return  out.toString ();
	}

	/**
	 * The separator and the shared builder used by logMatrix; the builder is reset to empty after
	 * each log.
	 */
	private static final String LS = lineSeparator ();
	private static final StringBuilder LOG_STRING_BUILDER = new StringBuilder ();
	/**
	 * Prints the 16 floats as four rows of four in array order, inside a box drawn with line
	 * characters.
	 */
	private final static void logMatrix (final String name, final float matrix[])
	{
		String matrixTitle = ' ' + name + ": ";
		// Makes the title odd in length so that pseudoLine's two halves fill the 23-wide box
		// exactly.
		matrixTitle += matrixTitle.length () % 2 == 0 ? " " : "";
		final String titleLine = pseudoLine (matrixTitle, "\u250f", "\u2501", "\u2513", 23);
		LOG_STRING_BUILDER.append (titleLine).append (LS);

		for (int i = 0; i < matrix.length; i++)
		{
			if (i % 4 == 0)
			{
				LOG_STRING_BUILDER.append ("\u2503 ");
			}

			LOG_STRING_BUILDER.append (String.format (DEFAULT_LOCALE, "%+1.1f ", matrix [i]));

			if (i % 4 == 3)
			{
				LOG_STRING_BUILDER.append ("\u2503" + LS);
			}
		}

		LOG_STRING_BUILDER.append (pseudoLine (null, "\u2517", "\u2501", "\u251b", 23));
		LOG_STRING_BUILDER.append (LS);

		Log.println (LOG_LEVEL, TAG, LOG_STRING_BUILDER.toString ());
		LOG_STRING_BUILDER.setLength (0);
	}

	/**
	 * System.lineSeparator exists from KitKat on; older releases read the line.separator property,
	 * with a newline as the default.
	 */
	private static final String lineSeparator ()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			return lineSeparator_Kitkat ();
		}
		else
		{
			return lineSeparator_Base ();
		}
	}

	@TargetApi (Build.VERSION_CODES.KITKAT)
	private static final String lineSeparator_Kitkat ()
	{
		return System.lineSeparator ();
	}

	private static final String SYSPROP_KEY_LINE_SEPARATOR = "line.separator";
	private static final String SYSPROP_DEF_LINE_SEPARATOR = "\n";

	@TargetApi (Build.VERSION_CODES.BASE)
	private static final String lineSeparator_Base ()
	{
		return System.getProperty (SYSPROP_KEY_LINE_SEPARATOR, SYSPROP_DEF_LINE_SEPARATOR);
	}

	private final static void logRect (final String logName, final float cx0, final float cy0, final float cx1, final float cy1,
									final float cx2, final float cy2, final float cx3, final float cy3)
	{
		Log.println (LOG_LEVEL, TAG,
						String.format (DEFAULT_LOCALE, "%-16s", logName + ':') + 
										String.format (DEFAULT_LOCALE, FORMAT_RECT, cx0, cy0, cx1, cy1, cx2, cy2, cx3, cy3));
	}

	/**
	 * Uploads the bitmap to a new linear, edge-clamped texture on unit 6 and returns its id.
	 * glFinish blocks until GL has finished the upload. It must run on the thread that holds the
	 * GL context.
	 */
	private final static int createTexture (final Bitmap bitmap)
	{
		final IntBuffer textures = IntBuffer.allocate (1);
		glActiveTexture (GL_TEXTURE6);
		glGenTextures (1, textures);
		glBindTexture (GL_TEXTURE_2D, textures.get (0));
		glTexParameterf (GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameterf (GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri (GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri (GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D (GL_TEXTURE_2D, 0, bitmap, 0);
		glFinish ();

		return textures.get (0);
	}

	/**
	 * Same as createTexture but on unit GL_TEXTURE0 + texUnit. invalidateCollageInternal passes
	 * the hole index, which is the unit drawPicture3 binds that mask to.
	 */
	private final int createAlphaTexture (final Bitmap bitmap, final int texUnit)
	{
		final IntBuffer textures = IntBuffer.allocate (1);
		glActiveTexture (GL_TEXTURE0 + texUnit);
		glGenTextures (1, textures);
		glBindTexture (GL_TEXTURE_2D, textures.get (0));
		glTexParameterf (GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameterf (GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri (GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri (GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		// Alpha masks may have rows not aligned to 4 bytes.
		glPixelStorei (GL_UNPACK_ALIGNMENT, 1);
		GLUtils.texImage2D (GL_TEXTURE_2D, 0, bitmap, 0);
		glFinish ();

		return textures.get (0);
	}

	/**
	 * Draws the add or close icon of a hole at the position the collage gives. The MVP is
	 * projection (offset 32) times view (offset 16) times the icon model matrix. It blends
	 * premultiplied and restores straight alpha at the end, as drawPicture3 and drawFrame do.
	 */
	private final void drawButton (final CollagePicture pict, final IGLBasePictureFilter.FilterParams params, final int what)
	{
		if (m_loadingFromParams)
		{
			return;
		}

		FloatBuffer rectBuffer = mAddIconCoordsBuffer;

		float mtrxButton [] = new float [16];
		float mtrxButtonMVP [] = new float [16];
		PointF pos = new PointF ();

		Matrix.setIdentityM (mtrxButton, 0);

		int imageId = -1;

		// The ratio given to the position lookups is GL units per texel, so positions come back in
		// GL units.
		PointF ratio = new PointF (getGl2ScrWidthFactor (), getGl2ScrHeightFactor ());

		switch (what)
		{
			case ADD_BTN:
				imageId = mAddIconTexture;
				rectBuffer = mAddIconCoordsBuffer;
				mCollage.getAddPosition (pict.mIndex, ratio, pos);
				// The add icon is also rotated 45 degrees about z after translation, which the
				// close icon is not.
				Matrix.translateM (mtrxButton, 0, pos.x, -pos.y, BASE_ADD_BTN_DIST);
				Matrix.rotateM (mtrxButton, 0, 45, 0, 0, 1f);
				Matrix.multiplyMM (mtrxButtonMVP, 0, params.filterMatrices, 16, mtrxButton, 0);
				Matrix.multiplyMM (mtrxButtonMVP, 0, params.filterMatrices, 32, mtrxButtonMVP, 0);
				break;

			case CLOSE_BTN:
				imageId = mCloseIconTexture;
				rectBuffer = mCloseIconCoordsBuffer;
				mCollage.getClosePosition (pict.mIndex, ratio, pos);
				Matrix.translateM (mtrxButton, 0, pos.x, -pos.y, BASE_CLOSE_BTN_DIST);
				Matrix.multiplyMM (mtrxButtonMVP, 0, params.filterMatrices, 16, mtrxButton, 0);
				Matrix.multiplyMM (mtrxButtonMVP, 0, params.filterMatrices, 32, mtrxButtonMVP, 0);
				break;

			default:
				// Do nothing
				break;
		}

		// Drawing image.
		glBlendFunc (GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

		glUseProgram (m_glProgram);

		int glVertex = glGetAttribLocation (m_glProgram, "position");
		glEnableVertexAttribArray (glVertex);
		glVertexAttribPointer (glVertex, 3, GL_FLOAT, false, 12, rectBuffer);

		int glUniformTexture = glGetUniformLocation (m_glProgram, "inputImageTexture");

		int texId = 6;
		glActiveTexture (GL_TEXTURE0 + texId);
		glBindTexture (GL_TEXTURE_2D, imageId);
		glUniform1i (glUniformTexture, texId);

		// The icon quad reuses the canvas texture coordinates.
		params.texCoords.position (0);
		int glCoord = glGetAttribLocation (m_glProgram, "inputTextureCoordinate");
		glEnableVertexAttribArray (glCoord);
		glVertexAttribPointer (glCoord, 2, GL_FLOAT, false, 0, params.texCoords);

		int glMatrixUniform = glGetUniformLocation (m_glProgram, "uMVPMatrix");
		glUniformMatrix4fv (glMatrixUniform, 1, false, mtrxButtonMVP, 0);

		glDrawArrays (GL_TRIANGLE_STRIP, 0, 4);

		glFinish ();
		glDisableVertexAttribArray (glCoord);
		glDisableVertexAttribArray (glVertex);

		glUseProgram (0);
		glBlendFunc (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Hit-tests an unprojected point against the close icon at its hole's position. The test uses
	 * the untransformed quad corners moved by the model matrix.
	 */
	private boolean isCloseButtonPressed (final float x, final float y)
	{
		if (m_selectedArea == -1)
		{
			return false;
		}

		final CollagePicture pict = mAppliedPictures.get (m_selectedArea);

		float modelMatrix [] = new float [16];
		PointF pos = new PointF ();
		final PointF ratio = new PointF (getGl2ScrWidthFactor (), getGl2ScrHeightFactor ());
		mCollage.getClosePosition (pict.mIndex, ratio, pos);

		Matrix.setIdentityM (modelMatrix, 0);
		Matrix.translateM (modelMatrix, 0, pos.x, -pos.y, BASE_CLOSE_BTN_DIST);

		// lo takes the quad's min x (index 0) and max y (index 4), and hi its max x (index 6) and
		// min y (index 1). After the translation to (pos.x, -pos.y), the test becomes x within
		// pos.x ± half width and y within pos.y ± half height.
		final float lo[] = new float[] {mCloseIconCoordsArray[0], mCloseIconCoordsArray[4], 1f, 1f};
		final float hi[] = new float[] {mCloseIconCoordsArray[6], mCloseIconCoordsArray[1], 1f, 1f};
		Matrix.multiplyMV (lo, 0, modelMatrix, 0, lo, 0);
		Matrix.multiplyMV (hi, 0, modelMatrix, 0, hi, 0);

		return (x >= lo[0]) && (x <= hi[0]) && (y <= -hi[1]) && (y >= -lo[1]);
	}

	/**
	 * Same test as isCloseButtonPressed, using the add icon's position and quad.
	 */
	private boolean isAddButtonPressed (final float x, final float y)
	{
		if (m_selectedArea == -1)
		{
			return false;
		}

		final CollagePicture pict = mAppliedPictures.get (m_selectedArea);

		float modelMatrix [] = new float [16];
		PointF pos = new PointF ();
		final PointF ratio = new PointF (getGl2ScrWidthFactor (), getGl2ScrHeightFactor ());
		mCollage.getAddPosition (pict.mIndex, ratio, pos);

		Matrix.setIdentityM (modelMatrix, 0);
		Matrix.translateM (modelMatrix, 0, pos.x, -pos.y, BASE_ADD_BTN_DIST);

		final float lo[] = new float[] {mAddIconCoordsArray[0], mAddIconCoordsArray[4], 1f, 1f};
		final float hi[] = new float[] {mAddIconCoordsArray[6], mAddIconCoordsArray[1], 1f, 1f};
		Matrix.multiplyMV (lo, 0, modelMatrix, 0, lo, 0);
		Matrix.multiplyMV (hi, 0, modelMatrix, 0, hi, 0);

		return (x >= lo[0]) && (x <= hi[0]) && (y <= -hi[1]) && (y >= -lo[1]);
	}

	/**
	 * A direct native-order buffer of 12 floats (48 bytes), which is one quad of four xyz
	 * vertices. A longer input throws BufferOverflowException.
	 */
	private final static FloatBuffer createCoordsFloatBuffer (final float[] coords)
	{
		final ByteBuffer buffer = ByteBuffer.allocateDirect (4 * 12);
		buffer.order (ByteOrder.nativeOrder ());

		final FloatBuffer rectBuf = buffer.asFloatBuffer ();
		rectBuf.put (coords);
		rectBuf.position (0);

		return  rectBuf;
	}

	/**
	 * Quad vertices in strip order bottom-left, top-left, bottom-right, top-right, with
	 * half-extents scale / 1.5 and z = depth.
	 */
	private final float[] createIconCoords (float scaleX, float scaleY, float depth)
	{
		final float coords [] = new float [12];
		coords[2] = coords[5] = coords[8] = coords[11] = depth;
		coords[0] = coords[3] = -scaleX / ICON_SCALE;
		coords[1] = coords[7] = -scaleY / ICON_SCALE;
		coords[4] = coords[10] = scaleY / ICON_SCALE;
		coords[6] = coords[9] = scaleX / ICON_SCALE;

		return coords;
	}

	/**
	 * Draws one hole: the picture's main quad moved to the hole position, sampling the picture
	 * through its transformed UVs and the hole mask through the canvas UVs.
	 */
	private final void drawPicture3 (final CollagePicture picture, final IGLBasePictureFilter.FilterParams params, final boolean selected, final int index)
	{
		final float textureScaleX = params.glWidth / params.texWidth;
		final float textureScaleY = params.glHeight / params.texHeight;

		// Drawing base texture state.
		glBlendFunc (GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

		// Setup main coordinates.
		glUseProgram (m_visableRectProgram);

		// The main coordinates come from the size given to setCoordinates in
		// invalidateCollageInternal.
		final FloatBuffer glCoordsBuf = createCoordsFloatBuffer (picture.getMainCoords ());
		int glVertex = glGetAttribLocation (m_visableRectProgram, "position");
		glEnableVertexAttribArray (glVertex);
		glVertexAttribPointer (glVertex, 3, GL_FLOAT, false, 12, glCoordsBuf);
		logRect ("Main coords " + index, glCoordsBuf);

		// Setup texture coordinates for mask texture id.
		params.texCoords.position (0);
		final int maskHandle = glGetAttribLocation (m_visableRectProgram, "inputMaskCoordinate");
		glEnableVertexAttribArray (maskHandle);
		glVertexAttribPointer (maskHandle, 2, GL_FLOAT, false, 0, params.texCoords);

		// Setup texture coordinates for picture texture id.
		final FloatBuffer inCoordsBuf = Utils.create2DCoordinatesBuffer ();
		// The UVs combine the hole's mask ratio with the picture's own aspect.
		picture.getTextureCoordinates (mCollage.getHoles () [picture.mIndex].getRatio (), inCoordsBuf);

		int imageHandle = glGetAttribLocation (m_visableRectProgram, "inputImageCoordinate");
		glEnableVertexAttribArray (imageHandle);
		glVertexAttribPointer (imageHandle, 2, GL_FLOAT, false, 0, inCoordsBuf);
		logRect ("Texture coords", inCoordsBuf);

		float modelMatrix [] = new float [16];
		float mvpMatrix [] = new float [16];
		final PointF ratio = new PointF (textureScaleX, textureScaleY);
		PointF pos = new PointF ();
		// The hole position is in GL units and is placed at -pos.y, the same way the icons are
		// placed.
		mCollage.getHolePosition (picture.mIndex, ratio, pos);

		Matrix.setIdentityM (modelMatrix, 0);
		Matrix.translateM (modelMatrix, 0, pos.x, -pos.y, 0f);
		Matrix.multiplyMM (mvpMatrix, 0, params.filterMatrices, 16, modelMatrix, 0);
		Matrix.multiplyMM (mvpMatrix, 0, params.filterMatrices, 32, mvpMatrix, 0);

		int glMatrixUniform = glGetUniformLocation (m_visableRectProgram, "uMVPMatrix");
		glUniformMatrix4fv (glMatrixUniform, 1, false, mvpMatrix, 0);

		// Configuration main texture.
		int glUniformTexture = glGetUniformLocation (m_visableRectProgram, "inputImageTexture");
		// The picture and the mask are bound on separate units so the shader can sample both.
		int texId = 6;
		glActiveTexture (GL_TEXTURE0 + texId);
		glBindTexture (GL_TEXTURE_2D, mPictureTextures[picture.mIndex]);
		glUniform1i (glUniformTexture, texId);

		glUniformTexture = glGetUniformLocation (m_visableRectProgram, "inputMaskTexture");
		texId = picture.mIndex;
		glActiveTexture (GL_TEXTURE0 + texId);
		glBindTexture (GL_TEXTURE_2D, mCollageTextures [picture.mIndex]);
		glUniform1i (glUniformTexture, texId);

		// Drawing image.
		glDrawArrays (GL_TRIANGLE_STRIP, 0, 4);

		glFinish ();
		glDisableVertexAttribArray (imageHandle);
		glDisableVertexAttribArray (glVertex);

		glUseProgram (0);

		// Drawing base texture finalization.
		glBlendFunc (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Draws the collage frame texture over the whole canvas with the editor MVP. render calls it
	 * before the pictures.
	 */
	private final void drawFrame (IGLBasePictureFilter.FilterParams params)
	{
		// Drawing base texture state.
		glBlendFunc (GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

		// Drawing image state.
		glUseProgram (m_glProgram);

		int glVertex = glGetAttribLocation (m_glProgram, "position");
		glEnableVertexAttribArray (glVertex);
		glVertexAttribPointer (glVertex, 3, GL_FLOAT, false, 12, params.canvasCoords);

		int glUniformTexture = glGetUniformLocation (m_glProgram, "inputImageTexture");
		int texId = 6;
		glActiveTexture (GL_TEXTURE0 + texId);
		glBindTexture (GL_TEXTURE_2D, mCollageTextureID);
		glUniform1i (glUniformTexture, texId);

		int glCoord = glGetAttribLocation (m_glProgram, "inputTextureCoordinate");
		glEnableVertexAttribArray (glCoord);
		glVertexAttribPointer (glCoord, 2, GL_FLOAT, false, 0, params.texCoords);

		int glMatrixUniform = glGetUniformLocation (m_glProgram, "uMVPMatrix");
		glUniformMatrix4fv (glMatrixUniform, 1, false, params.mvpMatrix, 0);

		// Drawing image.
		glDrawArrays (GL_TRIANGLE_STRIP, 0, 4);
		glFinish ();
		glDisableVertexAttribArray (glCoord);
		glDisableVertexAttribArray (glVertex);
		glFinish ();

		glUseProgram (0);

		// Drawing base texture finalization.
		glBlendFunc (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * With no collage, draws the editor's source texture through the editor MVP on its own unit;
	 * this method sets no blend function.
	 */
	private void drawBasePhoto (IGLBasePictureFilter.FilterParams params)
	{
		// Drawing image.
		glUseProgram (m_glProgram);

		int glVertex = glGetAttribLocation (m_glProgram, "position");
		glEnableVertexAttribArray (glVertex);
		glVertexAttribPointer (glVertex, 3, GL_FLOAT, false, 12, params.canvasCoords);

		int glUniformTexture = glGetUniformLocation (m_glProgram, "inputImageTexture");
		glActiveTexture (GL_TEXTURE0 + params.srcTexture);
		glBindTexture (GL_TEXTURE_2D, params.texArray.get (params.srcTexture));
		glUniform1i (glUniformTexture, params.srcTexture);

		int glCoord = glGetAttribLocation (m_glProgram, "inputTextureCoordinate");
		glEnableVertexAttribArray (glCoord);
		glVertexAttribPointer (glCoord, 2, GL_FLOAT, false, 0, params.texCoords);

		int glMatrixUniform = glGetUniformLocation (m_glProgram, "uMVPMatrix");
		glUniformMatrix4fv (glMatrixUniform, 1, false, params.mvpMatrix, 0);

		glDrawArrays (GL_TRIANGLE_STRIP, 0, 4);
		glFinish ();
		glDisableVertexAttribArray (glCoord);
		glDisableVertexAttribArray (glVertex);
		glFinish ();

		glUseProgram (0);
	}

	/**
	 * Gets a temporary framebuffer for the destination texture and draws the frame and then each
	 * hole in index order. A filled hole draws its picture, plus the close icon when it is
	 * selected and focus drawing is on. An empty hole shows only the add icon, and only with focus
	 * drawing.
	 */
	private final void render (IGLBasePictureFilter.FilterParams params)
	{
		final int[] tmpFrameBuffers = createFrameBufer (params.texArray.get (params.destTexture));
		// Kept so that onSingleTapConfirmed unprojects taps with the matrices of the last frame.
		mMatricesArray = params.filterMatrices;

		if (mCollage == null)
		{
			drawBasePhoto (params);
		}
		else
		{
			drawFrame (params);
			for (int i = 0; i < mAppliedPictures.size (); i++)
			{
				CollagePicture currentPicture = mAppliedPictures.get (i);
				// A hole whose id equals the add icon texture counts as empty.
				if ((mPictureTextures [i]) != mAddIconTexture)
				{
					if ((m_selectedArea == i) && m_isFocusDrawing)
					{
						drawPicture3 (currentPicture, params, true, i);
						drawButton (currentPicture, params, CLOSE_BTN);
					}
					else
					{
						drawPicture3 (currentPicture, params, false, i);
					}
				}
				else
				{
					if (m_isFocusDrawing)
					{
						drawButton (currentPicture, params, ADD_BTN);
					}
				}
			}
		}

		// Frees the framebuffer made at the start; glFinish completes the frame before the
		// finisher is told.
		glDeleteFramebuffers (1, tmpFrameBuffers, 0);
		glFinish ();
		params.finisher.finished ();
	}

	/**
	 * Returns true, and asks for a canvas of the background size, when the current canvas differs.
	 * A 1000x800 canvas with a 1200x1200 background requests 1200x1200, and the caller skips the
	 * frame.
	 */
	final boolean invalidateMatrixCreator (final Collage collage, final IGLBasePictureFilter.FilterParams params)
	{
		if ((params.texWidth != collage.getBgWidth ())
						|| (params.texHeight != collage.getBgHeight ()))
		{
			mFiltersMatrixCreator.createFilterMatrix (collage.getBgWidth (), collage.getBgHeight ());
			traceMethod ();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Builds each buffer only when it is missing, so a later scale change does not resize the
	 * icons until initialize nulls the buffers.
	 */
	private final void invalidateIconsCoordsBuf (final float scaleX, final float scaleY)
	{
		if (mAddIconCoordsBuffer == null)
		{
			mAddIconCoordsBuffer = createCoordsFloatBuffer (
							mAddIconCoordsArray = createIconCoords (mAddIconSize.x * scaleX, mAddIconSize.y * scaleY, 0f));
		}
		if (mCloseIconCoordsBuffer == null)
		{
			mCloseIconCoordsBuffer = createCoordsFloatBuffer (
							mCloseIconCoordsArray = createIconCoords (mCloseIconSize.x * scaleX, mCloseIconSize.y * scaleY, 0f));
		}
	}

	/**
	 * Sets up a collage on the GL thread. It frees the old textures, uploads the frame and one
	 * mask per hole, and marks every hole empty. If there are no pictures yet it creates them,
	 * with hole 0 selected and showing the editor image. Then each picture gets its GL size, and a
	 * picture with a file name gets the editor texture or a new texture made from that file.
	 */
	private void invalidateCollageInternal (final Collage collage, final IGLBasePictureFilter.FilterParams params)
	{
		try
		{
			// The listener is told before the null check, so it fires even when collage is null.
			if (mChngStateListener != null)
			{
				mChngStateListener.OnChangedState (true);
			}
			if (collage == null)
			{
				return;
			}

			if (params != null)
			{
				final float scaleX = params.glWidth / params.texWidth;
				final float scaleY = params.glHeight / params.texHeight;
				
				// Frees the old textures first; this also nulls mCollage before it is replaced.
				recycleCollage ();
				mCollage = collage;
				mCollageTextureID = createTexture (mCollage.getBitmap ());

				mCollageTextures = new int [mCollage.getHoles ().length];
				for (int i = 0; i < mCollageTextures.length; i++)
				{
					mCollageTextures [i] = createAlphaTexture (mCollage.getHoles () [i].getBitmap (), i);
				}
				mPictureTextures = new int [mCollage.getHoles ().length];
				for (int i = 0; i < mPictureTextures.length; i++)
				{
					// Every hole starts empty; the loop below fills those whose picture has a
					// file.
					mPictureTextures [i] = mAddIconTexture;
				}

				int startPos = 0;
				final PointF ratio = new PointF (scaleX, scaleY);
				// Pictures are created only when the list is empty, as after a toolbar pick
				// cleared it. Restored pictures keep their hole indices.
				if (mAppliedPictures.size () == 0)
				{
					final CollagePicture firstPicture = new CollagePicture (startPos, CollageEnhance.this);
					m_selectedArea = startPos;
					firstPicture.setPictureSize (mEditorTextureSize.x * ratio.x, mEditorTextureSize.y * ratio.y); // Init texture size.
					firstPicture.setFileName (mEditorTextureFile);
					mPictureTextures [firstPicture.mIndex] = mEditorTextureID;
					mAppliedPictures.add (firstPicture);

					for (int i = 1 + startPos; i < mCollage.getHoles ().length; i++)
					{
						CollagePicture pict = new CollagePicture (i, CollageEnhance.this);
						mAppliedPictures.add (pict);
					}
				}

				final PointF rectGLSize = new PointF ();
				// Synchronize Base texture id.
				for (int i = startPos; i < mAppliedPictures.size (); i++)
				{
					// Assumes no more pictures than holes; picture i takes hole i's GL size as its
					// main rectangle.
					final CollagePicture pict = mAppliedPictures.get (i);
					mCollage.getGLSize (i, ratio, rectGLSize);
					pict.setCoordinates (rectGLSize.x, rectGLSize.y, 0f);

					// Pictures without a file name stay on the add icon.
					if (!TextUtils.isEmpty (pict.mFileName))
					{
						if (TextUtils.equals (pict.mFileName, mEditorTextureFile))
						{
							pict.setPictureSize (mEditorTextureSize.x * ratio.x, mEditorTextureSize.y * ratio.y); // Init texture size.
							mPictureTextures [i] = mEditorTextureID;
						}
						else
						{
							// Loaded with a size argument of 1200 and recycled right after the
							// upload, since the texture holds its own copy of the pixels.
							final Bitmap bitmap = PhotoEditorActivity.loadBitmap (m_context, pict.mFileName, 1200);
							final float width = bitmap.getWidth ();
							final float height = bitmap.getHeight ();

							pict.setPictureSize (width * ratio.x, height * ratio.y); // Init texture size.
							mPictureTextures [i] = createTexture (bitmap);
							bitmap.recycle ();
						}
					}
				}

				traceMethod ();
				logTextures (mPictureTextures);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called on the GL thread from handleMessageGL. Pictures are cleared only after a
	 * toolbar pick set mClearPictures, so restored pictures survive.
	 */
	private final void setCollage (final Collage collage)
	{
		mPendingCollage = collage;
		if ((mAppliedPictures != null) && mClearPictures)
		{
			mAppliedPictures.clear ();
			mClearPictures = false;
		}
	}

	public final void setGalleryExecutor (IImageGalleryExecutor icongalleryexecuter)
	{
		mGalleryExecutor = icongalleryexecuter;
	}

	/**
	 * Records the chosen file on the selected picture and redraws; no selection or an out-of-range
	 * one is ignored. Textures are made from file names in invalidateCollageInternal.
	 */
	@Override
	public void getGalleryResult (String fileName)
	{
		if ((m_selectedArea == -1) || (m_selectedArea >= mAppliedPictures.size ()))
		{
			return;
		}
		final CollagePicture pict = mAppliedPictures.get (m_selectedArea);
		pict.setFileName (fileName);
		redraw ();
	}

	/**
	 * Restores what getFilterOptions saved. A null array clears the pictures; otherwise each known
	 * key is read and others are ignored.
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public void setFilterOptions (Pair<String, Object> options[])
	{
		Logs.currentMethod (LOG_LEVEL, TAG);
		if (options == null)
		{
			mAppliedPictures.clear ();
		}
		else
		{
			for (int i = 0; i < options.length; i++)
			{
				if (options [i].first.equals (APPLIED_COLLAGE_ID_PARAM))
				{
					mCollageName = (String)options [i].second;
				}
				else if (options [i].first.equals (APPLIED_PICTURES_ARRAY_PARAM))
				{
					// Appended, not replaced, so the list should be empty before restoring.
					final ArrayList<CollagePicture> pictures = (ArrayList<CollagePicture>)options [i].second;
					if (pictures != null)
					{
						mAppliedPictures.addAll (pictures);
					}
				}
				else if (options [i].first.equals ("editorTextureSize"))
				{
					final Point size = (Point)options [i].second;
					mEditorTextureSize.set (size.x, size.y);
				}
				else if (options [i].first.equals ("isGrid"))
				{
					mIsGrid = (Boolean)options [i].second;
				}
			}
		}

		// Set on every call, including a null array.
		m_loadingFromParams = true;
	}

	/**
	 * The Pairs hold the live picture list and the live editor size Point, not copies, so later
	 * changes show through.
	 */
	@Override
	public Pair<String, Object> [] getFilterOptions ()
	{
		Logs.currentMethod (LOG_LEVEL, TAG);
		return new Pair [] {
						new Pair (APPLIED_COLLAGE_ID_PARAM, mCollageName),
						new Pair (APPLIED_PICTURES_ARRAY_PARAM, mAppliedPictures),
						new Pair ("editorTextureSize", mEditorTextureSize),
						new Pair ("isGrid", mIsGrid)};
	}

	@Override
	public View getToolBar ()
	{
		return mToolBarView;
	}

	@Override
	public Drawable getButtonImage ()
	{
		return null;
	}

	@Override
	public String getFilterName ()
	{
		return FILTER_NAME;
	}

	@Override
	public int getToolID ()
	{
		return FILTER_ID;
	}

	/**
	 * Adds one table row to the toolbar's button container with one button per description and
	 * registers each in mToolbarButtons.
	 */
	@Override
	public View createToolBar (View toolBar)
	{
		mToolBarView = toolBar;
		HorizontalScrollView scroll = (HorizontalScrollView)mToolBarView.findViewById (R.id.phedt_toolbar_lo);
		LinearLayout tollBarContainer = (LinearLayout)mToolBarView.findViewById (R.id.phedt_toolbar_buttons_lo);

		final TableLayout toolTable = new TableLayout (m_context);
		TableLayout.LayoutParams pm = new TableLayout.LayoutParams (
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);

		toolTable.setLayoutParams (pm);
		toolTable.setStretchAllColumns(true);

		tollBarContainer.addView (toolTable);

		TableRow row = new TableRow (m_context);
		row.setLayoutParams (pm);

		toolTable.addView (row);

		TableRow.LayoutParams rowPm = new TableRow.LayoutParams (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		int buttonMargin = (int)m_context.getResources ()
						.getDimension (R.dimen.photoeditor_buttons_margin_2);

		rowPm.setMargins (buttonMargin, buttonMargin, 0, buttonMargin);

		Drawable buttonDrawable;
		for (ICollageDescription collage : mCollageDescriptions)
		{
			ImageView btn = new ImageView (m_context);
			btn.setBackgroundResource(android.R.drawable.list_selector_background);
			TypedValue outValue = new TypedValue();
			m_context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			// The theme's selectableItemBackground replaces the background set just above.
			btn.setBackgroundResource(outValue.resourceId);

			if (collage.isPremium())
			{
				buttonDrawable = collage.getButtonImage();
				// A premium entry gets a second layer: the premium badge scaled to 60% and pinned
				// top-right over the button image.
				ScaleDrawable scaleDrawable = new ScaleDrawable(AppCompatResources.getDrawable(m_context, R.drawable.premium_icon), Gravity.TOP | Gravity.RIGHT, 0.60f, 0.6f);
				// ScaleDrawable draws nothing at level 0, so the level must be nonzero for the
				// badge to show.
				scaleDrawable.getDrawable().setLevel(1);

				Drawable[] layers = new Drawable[2];
				layers[0] = buttonDrawable;
				layers[1] = scaleDrawable;

				LayerDrawable layerDrawable = new LayerDrawable(layers);

				btn.setImageDrawable(layerDrawable);
			}
			else
			{
				btn.setImageDrawable (collage.getButtonImage ());
			}

			btn.setOnClickListener (this);

			// 2 dp of horizontal padding, converted to pixels.
			int buttonPadding =
							(int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 2,
															m_context.getResources ()
															.getDisplayMetrics ());
			btn.setPadding (buttonPadding, 0, buttonPadding, 0);

			row.addView (btn, rowPm);

			mToolbarButtons.put (btn, collage);
		}

		return mToolBarView;
	}

	/**
	 * The premium gate returns before any loading. notifyForLoad adds a signal before the loader
	 * starts, so the new task does not block; reselecting the current collage still leaves its
	 * signal for a later task.
	 */
	@Override
	public void onClick (View v)
	{
		ICollageDescription collage = mToolbarButtons.get (v);

		// The premium check runs only when the context is a PhotoEditorActivity.
		if (m_context instanceof PhotoEditorActivity) {
			if (collage.isPremium() && !((PhotoEditorActivity) m_context).isPremiumMode()) {
				((PhotoEditorActivity) m_context).showPaywall();
				return;
			} else {
				if (((PhotoEditorActivity) m_context).isRandomCollages) {
					((PhotoEditorActivity) m_context).sendFirebaseEvent("try_" + collage.getCollageName(), collage.getCollageName());
				}
			}
		}

		this.notifyForLoad();
		v.setSelected (true);
		String typeName = collage.getCollageName();
		// mCollageName changes only when HIDE_PROGRESS reports success, so clicking the same
		// collage again during its load starts a second load.
		if (!TextUtils.equals(mCollageName, typeName))
		{
			Logs.getInstance().toolInstanceSelected (mIsGrid ? "Grids" : "Collages", typeName);

			showProgress (DELAY_BEFORE_PROGRESS);

			// Tells setCollage to drop the old pictures when this load reaches the GL thread.
			mClearPictures = true;
			final Thread loadThread = new Thread (new LoadCollageTask (mHandler, typeName, m_context, m_context.getFilesDir ()
							.getAbsolutePath (), this), "Load Collage"+" Thread");
			loadThread.start ();
		}
	}

	/**
	 * Runs on the handler's thread. HIDE_PROGRESS always closes the dialog; an empty name means
	 * the load failed and a toast is shown.
	 */
	@Override
	public final boolean handleMessage (final Message msg)
	{
		switch (msg.what)
		{
			case SHOW_PROGRESS:
				showProgress ();
				return  true;

			case HIDE_PROGRESS:
				hideProgress ();
				final String collage = (String)msg.obj;
				
				if (!TextUtils.isEmpty (collage))// successfully loaded
				{
					mCollageName = collage;
				}
				else
				{
					Toast.makeText (m_context, "Can't load collage", Toast.LENGTH_SHORT).show();
				}
				return  true;

			case PROGRESS_STATUS:
				progressStatus (msg.arg1);
				return  true;

			default:
				return  false;

		}

	}

	/**
	 * Dismisses the dialog and drops it, so the next showProgress builds a new one.
	 */
	private final void hideProgress ()
	{
		if (mProgressDialog == null)
		{
			return;
		}
		// If showing.
		if (mProgressDialog.isShowing ())
		{
			mProgressDialog.dismiss ();
		}
		mProgressDialog = null;
	}

	/**
	 * Shows the percentage as the message, and only while the dialog is visible.
	 */
	private final void progressStatus (int percent)
	{
		if (mProgressDialog == null)
		{
			return;
		}
		if (mProgressDialog.isShowing ())
		{
			mProgressDialog.setMessage (String.valueOf (percent));
		}
	}

	/**
	 * Removes any pending request first, so each call restarts the 400 ms delay.
	 */
	private final void showProgress (final int delay)
	{
		if (mHandler == null)
		{
			return;
		}

		mHandler.removeMessages (SHOW_PROGRESS);
		mHandler.sendMessageDelayed (Message.obtain (mHandler, SHOW_PROGRESS), delay);
	}

	private static final int DELAY_BEFORE_PROGRESS = 400;

	/**
	 * Reconfigures the dialog on each call but shows it only if it is hidden. It cannot be
	 * cancelled by the user, so only HIDE_PROGRESS closes it.
	 */
	private final void showProgress ()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog (m_context);
		}

		mProgressDialog.setMessage (m_context.getString ((mIsGrid) ? (R.string.grid_downloading_step_text)
						:(R.string.collage_downloading_step_text)));
		mProgressDialog.setIndeterminate (true);
		mProgressDialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable (false);

		if (mProgressDialog.isShowing ())
		{
			return;
		}
		mProgressDialog.show ();
	}

	/**
	 * Runs on the GL thread. It records the thread id, links the plain and blending programs,
	 * makes the icon textures and nulls the icon buffers so they are rebuilt at the current scale.
	 * A saved collage name is then loaded.
	 */
	@Override
	public void initialize ()
	{
		super.initialize ();
		mGLThreadId = Thread.currentThread ().getId ();
		m_vertexShader = PictureFilter.loadShader (GL_VERTEX_SHADER, normalDrawingVertexShader);
		m_fragmentShader = PictureFilter.loadShader (GL_FRAGMENT_SHADER, normalDrawingFragmentShader);

		m_glProgram = glCreateProgram ();

		glAttachShader (m_glProgram, m_vertexShader);
		glAttachShader (m_glProgram, m_fragmentShader);
		glLinkProgram (m_glProgram);

		// The shader fields are reused, so afterwards they hold the blending shaders.
		m_vertexShader = PictureFilter.loadShader (GL_VERTEX_SHADER, blendingVertexShader);
		m_fragmentShader = PictureFilter.loadShader (GL_FRAGMENT_SHADER, blendingFragmentShader);

		m_visableRectProgram = glCreateProgram ();

		glAttachShader (m_visableRectProgram, m_vertexShader);
		glAttachShader (m_visableRectProgram, m_fragmentShader);
		glLinkProgram (m_visableRectProgram);

		mAddIconCoordsBuffer = mCloseIconCoordsBuffer = null;
		// Both icon textures come from the same decoded bitmap, which is recycled only after both
		// uploads and both size reads.
		final Bitmap bitmap = BitmapFactory.decodeResource (m_context.getResources (), R.drawable.close_icon);
		mAddIconTexture = createTexture (bitmap);

		mAddIconSize.set (bitmap.getWidth (), bitmap.getHeight ());

		mCloseIconTexture = createTexture (bitmap);

		mCloseIconSize.set (bitmap.getWidth (), bitmap.getHeight ());
		bitmap.recycle ();

		if (!TextUtils.isEmpty (mCollageName))
		{
			if (m_loadingFromParams)
			{
				// Loads synchronously with a null handler and keeps the result pending for the
				// next applyFilter.
				mPendingCollage = CollageProvider.loadCollage (mCollageName, m_context, m_context.getFilesDir ().getAbsolutePath (), null);
			}
			else
			{
				// Like every loader, this task waits for a notifyForLoad signal before it loads.
				mLoadCollageTask = new LoadCollageTask (mHandler, mCollageName, m_context, m_context.getFilesDir ()
								.getAbsolutePath (), this);
				final Thread loadThread = new Thread (mLoadCollageTask, "Load Collage"+" Thread");
				loadThread.start ();
			}
		}
		traceMethod ();
	}

	/**
	 * Queues the message to run handleMessageGL on the GL thread, where GL calls and hole state
	 * changes are made. It does nothing when there is no surface view.
	 */
	final void sendMessageToGlThread (final Message message)
	{
		if (mGlSurfaceView == null)
		{
			return;
		}
		mGlSurfaceView.queueEvent (new Runnable ()
		{

			@Override
			public void run ()
			{
				handleMessageGL (message);
			}
		});
	}

	/**
	 * Unknown codes are ignored.
	 */
	final void handleMessageGL (final Message message)
	{
		switch (message.what)
		{
			case USE_EDITOR_TEX:
				useEditorTexture (message.arg1);
				break;

			case DELETE_TEXTURE:
				deleteTexture (message.arg1);
				break;

			case 1:
				setCollage ((Collage)message.obj);
				break;

			default:
				/* do nothing. */
		}
	}

	/**
	 * Only requests a frame; drawing happens later in applyFilter on the GL thread.
	 */
	final void redraw ()
	{
		mGlSurfaceView.requestRender ();
	}

	/**
	 * Deletes the hole's texture unless it is the editor's, then marks the hole empty with the add
	 * icon id. It must run on the GL thread.
	 */
	private final void deleteTexture (final int id)
	{
		if (mPictureTextures [id] != mEditorTextureID)
		{
			glDeleteTextures (1, mPictureTextures, id);
		}
		mPictureTextures [id] = mAddIconTexture;
		redraw();
	}

	/**
	 * Puts the editor texture in the hole, with aspect from the editor size and the current GL
	 * factors, and records the editor file name so a later set-up uses the editor texture for this
	 * hole.
	 */
	private final void useEditorTexture (final int id)
	{
		// Select editor texture id
		final CollagePicture pict = mAppliedPictures.get (id);
		pict.setPictureSize (mEditorTextureSize.x * getGl2ScrWidthFactor (), mEditorTextureSize.y * getGl2ScrHeightFactor ());
		pict.mFileName = mEditorTextureFile;
		mPictureTextures [id] = mEditorTextureID;

		redraw ();
	}

	/**
	 * Frees the collage textures and forgets the collage; the pictures are kept.
	 */
	public final void onSurfaceDestroyed ()
	{
		recycleCollage ();
	}


	/**
	 * Deletes the frame, mask and picture textures, skipping the add icon and the editor texture.
	 * It then nulls the arrays and mCollage, so render falls back to the base photo.
	 */
	private final void recycleCollage ()
	{
		if (mCollageTextureID != -1)
		{
			final IntBuffer textures = IntBuffer.allocate (1);
			textures.put (0, mCollageTextureID);

			glDeleteTextures (1, textures);
			mCollageTextureID = -1;
		}
		if (mCollageTextures != null)
		{
			glDeleteTextures (mCollageTextures.length, mCollageTextures, 0);
			mCollageTextures = null;
		}
		if (mPictureTextures != null)
		{
			for (int i = 0; i < mPictureTextures.length; i++)
			{
				if ((mPictureTextures [i] != mAddIconTexture) && (mPictureTextures [i] != mEditorTextureID))
				{
					glDeleteTextures (1, mPictureTextures, i);
				}
			}
			mPictureTextures = null;
		}
		mCollage = null;
	}

	/**
	 * The selected picture takes the inherited getOffsetX and getOffsetY values rather than the
	 * arguments.
	 */
	@Override
	protected final void onRectangleMove (float offsetX, float offsetY)
	{
		if (m_selectedArea == -1)
		{
			return;
		}
		if (m_selectedArea < mAppliedPictures.size ())
		{
			final CollagePicture pict = mAppliedPictures.get (m_selectedArea);
			pict.setOffset (getOffsetX (), getOffsetY ());
		}
	}

	/**
	 * Stores the gesture angle on the selected picture, and getTextureCoordinates rotates its UVs
	 * by it.
	 */
	@Override
	protected final void onRectAngleChanged (float angle)
	{
		if (m_selectedArea == -1)
		{
			return;
		}

		final CollagePicture currentPicture = mAppliedPictures.get (m_selectedArea);
		currentPicture.setAngle (angle);
	}

	@Override
	protected final void onScaleChanged (float scale)
	{
		if (m_selectedArea == -1)
		{
			return;
		}

		final CollagePicture currentPicture = mAppliedPictures.get (m_selectedArea);
		currentPicture.setScale (scale);
	}

	/**
	 * Feeds the tap detector before the base class handles the event, then requests a frame.
	 */
	@Override
	public void setMouseParams (MotionEvent event, int screenOffsetY)
	{
		mScreenOffsetY = screenOffsetY;
		mTapDetector.onTouchEvent (event);
		super.setMouseParams (event, screenOffsetY);
		redraw();
	}

	/**
	 * Only logs; onSurfaceDestroyed is what frees textures.
	 */
	@Override
	public void close ()
	{
		traceMethod ();
	}

	/**
	 * Captured once, when the class loads, and used by the log formatting.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.getDefault ();
	private static final String TAG = "Collage Enhance";

	/**
	 * Shared by all instances. ready counts the notifyForLoad calls that no loader has taken yet;
	 * notifyAll wakes every waiting loader, and each takes one while any are left.
	 */
	private static final Object monitor = new Object ();
	/**
	 * Held by LoadCollageTask.run during loading and hand-off, and never while waiting on monitor.
	 */
	private static final Object loadLock = new Object ();
	private static int ready = 0;

	/**
	 * Adds one load signal and wakes all waiting loaders; one waiter proceeds per signal.
	 */
	public void notifyForLoad ()
	{
		synchronized (monitor)
		{
			ready++;
			monitor.notifyAll ();
		}

	}

	public String getSelectedCollageName()
	{
		return mCollageName;
	}

	/**
	 * Returns the live Point, so a caller that changes it changes the stored size.
	 */
	public Point getEditorTextureSize()
	{
		return mEditorTextureSize;
	}

	/**
	 * Picks the last button whose name matches and runs the same path as a tap, premium check
	 * included; no match does nothing.
	 */
	public void selectCollageByName(String aName)
	{
		View view = null;
		for (Map.Entry<ImageView, ICollageDescription> entry : mToolbarButtons.entrySet())
		{
			if (entry.getValue().getCollageName().equals(aName))
			{
				view = entry.getKey();
			}
		}

		if (view != null)
		{
			onClick(view);
		}
	}
}
