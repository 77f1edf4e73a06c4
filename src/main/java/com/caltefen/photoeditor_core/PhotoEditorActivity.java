/*
 * Runs the photo editor screen: it decodes a source image into an OpenGL view, lets the user work
 * on it through tool fragments, and saves the result to the device's pictures storage, returning
 * the saved location as the activity result. At startup it reads remote config, creates a resource
 * factory by reflection from a class name, builds the resource collections and uses the GL view as
 * renderer, rotation, crop and undo history. Each tool fragment goes onto the back stack, tagged
 * with the integer tool ID kept in m_currentToolbar; Done, the navigation icon and back pop it,
 * and an empty stack restores the main toolbar. Ads and a watermark stay on unless the billing
 * purchases LiveData reports a purchase, and remote config also decides banner blocking, item
 * order and random ordering. onStart decodes the source again and replays the edit history each
 * time the activity becomes visible, and onStop pauses the GL view.
 */
package com.caltefen.photoeditor_core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.caltefen.billinglib.ui.PaywallActivity;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.renderer.ICropPicture;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPictureRotation;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;
import com.caltefen.photoeditor_core.renderer.IUndoRedoOperations;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceView;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceViewInvalidateCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.InvalidMarkException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class PhotoEditorActivity extends AppCompatActivity
        implements IPictureManager, Handler.Callback, FragmentManager.OnBackStackChangedListener {
    /**
     * Name of the cache file that holds the unwatermarked PNG copy written by SavingTask before
     * the watermark is drawn.
     */
    public static final String TEMP_FILE_NEME = "unmarked_img.jpg";
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();
    public static final String RESULT_SOURCE = "result_source";
    public static final String RESULT_FBSHARE = "fb_share";
    public static final String RESULT_CAPTION = "result_caption";
    public static final String RESULT_HASH = "result_hash";
    public static final String RESULT_TIME = "result_time";
    public static final String RESULT_TAG = "key_selected";
    public static final String RESULT_SAVE_TO_DEVICE = "save_to_device_flag";
    /**
     * Request codes and result keys that callers use when starting the editor for a result;
     * RESULT_GALLERY is the request code onActivityResult matches.
     */
    public static final int PHOTOEDITOR_REQUEST = 432;
    public static final int RESULT_GALLERY = 5001;


    /**
     * Preference key that onCreate sets to true in the "default_pref" file on every launch.
     */
    public static final String HINT_KEY = "show_hint";
    public final static String KEY_SOURCE = "key_source";
    /**
     * KEY_SOURCE carries the image path or content URI that onCreate reads into SOURCE_PICTURE.
     */
    public final static String KEY_WATERMARK = "watermark";

    /**
     * RES_CLASS_NAME below is the intent extra and saved-state key holding the fully qualified
     * name of the IResourcesCollectionsFactory class to instantiate.
     */
    public static final int REAUTH_ACTIVITY_CODE = 12402;
    public static final String SHAR_SELECTED = "shar_selected";
    public static final String SHAR_MODE = "shar_mode";

    /**
     * Public scale constant for premium icons, exposed for other classes to read.
     */
    public static final float PREMIUM_ICON_SCALE = 0.6f;


    public static final int MAIN_TITLE = 2000;
    public static final int TOOLBAR_TITLE = 2001;
    //key to get realization name
    public static final String RES_CLASS_NAME = "resclassname";

    /**
     * Shared-preference file and intent-extra keys; KEY_SHOW_AD defaults to true when absent, and
     * KEY_AD_ID supplies the banner ad unit ID.
     */
    public static final String SP_FILE_NAME = "phedt_settings";
    public static final String DEFAULT_PREF_NAME = "default_pref";
    public static final String DEFAULT_ADMOB_ID = "default_admob_id";
    public static final String DEFAULT_AD_ENABLED = "default_ad_enabled";

    public static final String KEY_SHOW_AD = "show_ad";
    public static final String KEY_AD_ID = "adId";

    public static final String KEY_PROPERTY_ID = "key_property_id";

    /**
     * Saved-state key for the GL view's showHistoryProcDialog flag, so a history-progress dialog
     * can be shown again after recreation.
     */
    public static final String KEY_PROGRESS_DLG = "showing";


    private PhotoGLSurfaceView m_GLView;
    private PopupWindow m_frameHintWnd;

    /**
     * ID of the tool currently on screen: 1000 is the main toolbar, and 1001 to 1011 are the tools
     * opened by toolbarsManager. It is also the fragment tag, so it has to be set before the
     * fragment is added.
     */
    public int m_currentToolbar = 1000;
    private static final String TOOLBAR_KEY_NAME = "curtoolbar";

    private static final String CURRENT_FRAME_ID = "curframeid";
    private static final String HISTORYPOS_KEY_NAME = "histpos";

    /**
     * Tool ID of the frame that was showing when the frames toolbar opened, or -1 when no frame
     * was showing; it is saved and restored across recreation.
     */
    private int m_curFrameID;

    /**
     * Factory class name kept so that a recreated activity can instantiate the same factory again.
     */
    private String m_resClassName;


    /**
     * Switches the editor between its main toolbar and the tool fragments, and sets the action bar
     * title, the navigation icon and the banner visibility that go with each.
     */
    public interface IToolbarsManager {
        public void showToolbarByID(int mainToolbarID);

        public void showMainToolbar();

        public void showRotationToolbar();

        public void showCropToolbar();

        public void showFiltersToolbar();

        public void showFramesToolbar();

        public void showCollagesFragment();

        public void showGridsFragment();

        public void showStickersToolbar();

        public void showEnhancesToolbar();

        public void showNotesToolbar();

        public Fragment getCurrentTitle();

        public void freeToolBar();

        public void setActionbar();

        public Fragment getCurrentToolbar();

        public int getCurrentToolbarID();

        public void showAdFragment();

        public void hideAdFragment();

        public void showMultiStickersToolbar();

        public String[] getMainToolbars();
    }

    /**
     * Default gallery receiver whose callback does nothing with the string it receives.
     */
    public IGalleryResultResiver gallaryResultResiver = new IGalleryResultResiver() {
        @Override
        public void getGalleryResult(String galleryResultString) {
            return;
        }
    };

    /**
     * Each of these is filled in onCreate, from the resource factory or from the GL view, which
     * implements the rendering, rotation, crop, history and image-processing roles itself.
     */
    public IUndoRedoOperations operHistory;
    public IPictureRotation pictureRotation;
    public IPictureRenderer pictureRenderer;
    public ICropPicture cropPicture;
    public ICollageDescrCollection collagesCollection;
    public ICollageDescrCollection gridsCollection;
    public IStickersCollection stickersCollection;
    public IPicturesFramesCollection framesCollection;
    public IPicturesFiltersCollection filtersCollection;
    public IPictureEnhancesCollections enhancesCollection;
    public IPresetFilteringRules presetFilteringRules;
    public IResourcesBaseCollection<IServerFilter> serverFiltersCollection;
    public IImageProcessor imageProcessor;
    public IPictureManager pictureManager;
    public IMainToolbarFactory mainTbFactory;


    /**
     * Created by reflection in onCreate; a failure to create it calls finish().
     */
    private IResourcesCollectionsFactory resFactory;

    private Toolbar mToolbar;
    /**
     * Message codes that handleMessage handles on mHandler.
     */
    private final static int WHAT_BITMAP_DECODED = 0;
    private final static int WHAT_BITMAP_DECODE_FAILED = 1;

    /**
     * Размер буфера.
     */
    private static final int BUFFER_SIZE = 131072;

    /**
     * Verbosity level passed to Logs.currentMethod in the lifecycle callbacks.
     */
    private final static int LOG_LEVEL = 3;


    int crop_count = 0, rotate_count = 0, effect_count = 0, frame_count = 0;
    /**
     * Created in onCreate with this activity as its Handler.Callback, and set to null in onDestroy
     * after its pending messages are removed.
     */
    public Handler mHandler = null;


    /**
     * Flags that track whether the undo and done menu actions should show; they are cleared while
     * a tool is open and set from operHistory.isPrevOperation() on the main toolbar.
     */
    private boolean mIsUndoButtonsVisible = false;
    private boolean mIsDoneButtonVisible = false;
    private FrameLayout adContainer;

    /**
     * isAdEnabled also means "not premium": it decides banner display and whether saving adds a
     * watermark. It starts from the intent extra and changes with purchases; isBannerBlocked comes
     * from remote config.
     */
    private boolean isAdEnabled = true;
    private boolean isBannerBlocked = false;
    private String mAdID = "";

    /**
     * Shared ViewModel that is told through select(true) whenever the GL view reports a picture
     * invalidation.
     */
    private PhotoGLSurfaceViewInvalidateCallback photoGLSurfaceIvalidateCallback;

    /**
     * Tool IDs used here: 1001 rotation, 1002 crop, 1003 filters, 1004 frames, 1006 enhances, 1007
     * text notes, 1008 stickers, 1009 multi-stickers, 1010 collages and 1011 grids.
     */
    public IToolbarsManager toolbarsManager = new IToolbarsManager() {
        @Override
        public void showCollagesFragment() {
            m_currentToolbar = 1010;
            makeTransaction(new CollageFragment(), true);
        }

        // Callers set m_currentToolbar first, because setActionbar picks the title from it and the
        // fragment is tagged with it. Putting the transaction on the back stack means back or Done
        // pops it, and onBackStackChanged restores the main toolbar once the stack is empty.
        private void makeTransaction(Fragment fr, boolean showAd) {
            setActionbar();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fragmentManager.beginTransaction();
            fTransaction.add(R.id.phedt_toolbars_container, fr, String.valueOf(m_currentToolbar));
            fTransaction.addToBackStack(null);
            fTransaction.commit();

            // Stickers, enhances and notes pass false, so the banner is hidden while they are
            // open; every other tool shows it.
            if (!showAd) hideAdFragment();
            else showAdFragment();
        }

        // The main toolbar fragment is added under the fixed tag "Main Toolbar" and not on the
        // back stack, so it is created once and stays underneath the tool fragments that are
        // pushed over it.
        public void showMainToolbar() {
            m_currentToolbar = 1000;
            getSupportActionBar().setTitle(R.string.photoeditor_main_caption);
            mToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);

            FragmentManager fragmentManager = getSupportFragmentManager();
            MaintToolbarFragment toolbar_f = (MaintToolbarFragment) fragmentManager.findFragmentByTag("Main Toolbar");
            // Only adds the fragment when it is absent, for example on first launch; returning
            // from a tool finds the existing one.
            if (toolbar_f == null) {
                fragmentManager.beginTransaction()
                        .add(R.id.phedt_toolbars_container, new MaintToolbarFragment(), "Main Toolbar").commit();
                if (isAdEnabled) showAdFragment();
            }
            showAdFragment();

            // Undo and done show only when the history holds an earlier operation, so a fresh
            // image offers neither.
            mIsDoneButtonVisible = mIsUndoButtonsVisible = operHistory.isPrevOperation();
            invalidateOptionsMenu();
        }

        public void showRotationToolbar() {
            m_currentToolbar = 1001;
            makeTransaction(new RotationToolbarFragment(), true);
        }

        public void showCropToolbar() {
            m_currentToolbar = 1002;
            makeTransaction(new CropToolbarFragment(), true);
        }

        public void showFiltersToolbar() {
            m_currentToolbar = 1003;
            makeTransaction(new FiltersToolbarFragment(), true);
        }

        // Records the visible frame's tool ID, or -1 with no frame, and passes it to the fragment,
        // so the fragment can mark the current selection.
        public void showFramesToolbar() {
            m_currentToolbar = 1004;
            boolean bFrameIsVisible = pictureRenderer.getCurrentFrame() != null;
            m_curFrameID = bFrameIsVisible ? pictureRenderer.getCurrentFrame().getToolID() : -1;
            makeTransaction(FramesToolbarFragment.newInstance(m_curFrameID), true);
        }

        public void showStickersToolbar() {
            m_currentToolbar = 1008;
            makeTransaction(new StickersToolbarFragment(), false);
        }

        @Override
        public void showMultiStickersToolbar() {
            m_currentToolbar = 1009;
            makeTransaction(new MultiStickerFragment(), true);
        }

        public void showEnhancesToolbar() {
            m_currentToolbar = 1006;
            makeTransaction(new EnhancesToolbarFragment(), false);
        }

        public void showNotesToolbar() {
            m_currentToolbar = 1007;
            makeTransaction(new NotesToolbarFragment(), false);
        }

        // Returns a new empty Fragment on every call.
        public Fragment getCurrentTitle() {
            return new Fragment();
        }

        // Finds the current tool fragment by its ID tag and removes it in a separate transaction;
        // this removal is not recorded on the back stack.
        public void freeToolBar() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("" + m_currentToolbar);
            if (frag != null) {
                fragmentManager.beginTransaction().remove(frag).commit();
            }

        }

        // Returns null when no fragment carries the current ID tag, for example while the main
        // toolbar is showing.
        public Fragment getCurrentToolbar() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("" + m_currentToolbar);
            return frag;
        }

        public int getCurrentToolbarID() {
            return m_currentToolbar;
        }


        // Every tool screen shows a back-arrow icon and hides undo and done. ID 1008 has no case
        // here, so it leaves the previous title in place.
        public void setActionbar() {
            mToolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white_24dp);
            mIsUndoButtonsVisible = mIsDoneButtonVisible = false;
            invalidateOptionsMenu();
            switch (m_currentToolbar) {
                case 1001:
                    getSupportActionBar().setTitle(R.string.photoeditor_rotation_caption);
                    break;
                case 1002:
                    getSupportActionBar().setTitle(R.string.photoeditor_crop_caption);
                    break;
                case 1003:
                    getSupportActionBar().setTitle(R.string.photoeditor_filters_caption);
                    break;
                case 1004:
                    getSupportActionBar().setTitle(R.string.photoeditor_frames_caption);
                    break;
                case 1006:
                    getSupportActionBar().setTitle(R.string.photoeditor_enhance_caption);
                    break;
                case 1009:
                    getSupportActionBar().setTitle(R.string.photoeditor_multistickers_caption);
                    break;
                case 1010:
                    getSupportActionBar().setTitle(R.string.photoeditor_collages_caption);
                    break;
                case 1011:
                    getSupportActionBar().setTitle(R.string.photoeditor_grids_caption);
                    break;
                case 1007:
                    getSupportActionBar().setTitle(R.string.photoeditor_text_caption);
                    break;
            }

        }

        // Decides whether the banner may be shown or hidden. On the main toolbar either dimension
        // over 320 px passes. For tools, pixels divided by dpi gives inches: 720x1280 px at 320
        // dpi gives 2.25 and 4.0, a diagonal of about 4.59, which passes the 3.5 limit.
        private boolean isScreenGood() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            if (m_currentToolbar == 1000) {
                return width > 320 || height > 320;
            } else {
                float widthCm = width / metrics.xdpi;
                float heightCm = height / metrics.ydpi;
                double diagonal = Math.sqrt(Math.pow(widthCm, 2) + Math.pow(heightCm, 2));
                if (diagonal < 3.5) {
                    return false;
                } else return true;
            }
        }

        // No-op when ads are disabled, the screen fails isScreenGood, or loadAd has not yet
        // created the view. INVISIBLE in hideAdFragment keeps the banner's layout space.
        public void showAdFragment() {
            if (!isAdEnabled || !isScreenGood() || adView == null) return;
            adView.setVisibility(View.VISIBLE);
        }

        public void hideAdFragment() {
            if (!isAdEnabled || !isScreenGood() || adView == null) return;
            adView.setVisibility(View.INVISIBLE);
        }

        // Splits the remote-config string on commas with no trimming. "1001,1003" gives two
        // entries, and an empty value gives a single empty entry.
        public String[] getMainToolbars() {
            String jsonString = mFirebaseRemoteConfig.getString(ANDROID_MAIN_TOOLBAR);
            String[] toolList = jsonString.split(",");

            Log.d("json", "" + jsonString);
            Log.d("json", "" + toolList.length);

            return toolList;

        }

        // Opens the tool for an ID from the main toolbar. Unknown IDs do nothing, and 1008 opens
        // the multi-sticker fragment, which records itself as 1009.
        public void showToolbarByID(int mainToolbarID) {
            switch (mainToolbarID) {
                case 1001:
                    showRotationToolbar();
                    break;
                case 1002:
                    showCropToolbar();
                    break;
                case 1003:
                    showFiltersToolbar();
                    break;
                case 1004:
                    showFramesToolbar();
                    break;
                case 1008:
                    showMultiStickersToolbar();
                    break;
                case 1006:
                    showEnhancesToolbar();
                    break;
                case 1007:
                    showNotesToolbar();
                    break;
                case 1010:
                    showCollagesFragment();
                    break;

                case 1011:
                    showGridsFragment();
                    break;
            }
        }

        @Override
        public void showGridsFragment() {
            m_currentToolbar = 1011;
            makeTransaction(new GridsToolbarFragment(), true);
        }
    };


    /**
     * Both dimensions are halved, then the power-of-two sample doubles while both halved values
     * divided by it stay above the request. For 4000x3000 with 1000x1000: the ratios are 2000 and
     * 1500, so 1 becomes 2; then 1500/2 = 750 is not above 1000, so it returns 2.
     */
    private static final int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * On the main toolbar it marks the result as cancelled before the screen closes. It returns
     * false on every path, so callers never stop early because of it.
     */
    private final boolean checkBackPressed() {
        if (toolbarsManager.getCurrentToolbarID() == 1000) {
            setResult(RESULT_CANCELED);
        }
        return false;
    }

    /**
     * Data string from the last successful RESULT_GALLERY result; it stays empty when the result
     * is cancelled or carries no intent.
     */
    public String galleryResult = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    this.galleryResult = data.getDataString();
                }
            }
        }
    }

    String m_token;
    boolean pickFriendsWhenSessionOpened;

    /**
     * Created only by loadAd after remote config completes, so callers check it for null.
     */
    private AdView adView = null;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.currentMethod(LOG_LEVEL, TAG);
        setContentView(R.layout.photoeditor_main_activity);
        // Remote config is set up first because getItems and setRandomToFrameAndCollage read it
        // later in onCreate. The fetch completes asynchronously, so these reads see the values
        // active at this moment, not necessarily the fresh fetch.
        initFirebaseConfig();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mHandler = new Handler(this);

        photoGLSurfaceIvalidateCallback = ViewModelProviders.of(this).get(PhotoGLSurfaceViewInvalidateCallback.class);

        mToolbar = (Toolbar) findViewById(R.id.photoeditor_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.icons));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The navigation icon finishes the editor on the main toolbar and otherwise pops the top
        // tool fragment, which onBackStackChanged turns back into the main toolbar when the stack
        // empties.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBackPressed()) return;
                if (toolbarsManager.getCurrentToolbarID() == 1000) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });

        getSharedPreferences(DEFAULT_PREF_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean(HINT_KEY, true)
                .apply();


        pictureManager = this;
        Bundle args = getIntent().getExtras();
        // getExtras() is expected to be non-null; the editor needs at least the KEY_SOURCE extra.
        SOURCE_PICTURE = args.getString(KEY_SOURCE);

        FrameLayout sv = (FrameLayout) findViewById(R.id.phedt_surface_container);


        adContainer = (FrameLayout) findViewById(R.id.phedt_ad_container);

        // Ads default to on when the caller does not pass KEY_SHOW_AD; purchases can turn them off
        // later.
        isAdEnabled = args.getBoolean(KEY_SHOW_AD, true);
        mAdID = getIntent().getExtras().getString(KEY_AD_ID);


        // After recreation the class name comes from saved state, otherwise from the launching
        // intent. It is then instantiated by reflection through its no-argument constructor, and
        // any reflection failure calls finish().
        m_resClassName = (savedInstanceState != null) ? savedInstanceState.getString(RES_CLASS_NAME) : getIntent().getStringExtra(RES_CLASS_NAME);
        if (resFactory != null) {
            resFactory.setContext(this);
            m_resClassName = resFactory.getClass().getName();
        } else {
            try {
                resFactory = (IResourcesCollectionsFactory) Class.forName(m_resClassName).newInstance();
                resFactory.setContext(this);
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                finish();
            } catch (InstantiationException ie) {
                ie.printStackTrace();
                finish();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
                finish();
            }
        }
        if (resFactory == null) finish();
        ResourcesDownloader.initializeInstance(this);
        // The remote-config order lists are comma-split strings passed to the factory and to the
        // GL view so that both use the same item order.
        String[] orderStickers = getItems(ORDER_OF_STICKERS);
        String[] orderCollages = getItems(ORDER_OF_COLLECTIONS);
        String[] orderFrames = getItems(ORDER_OF_FRAMES);

        mainTbFactory = resFactory.getMainToolbarFactory();
        framesCollection = resFactory.getFramesCollection(orderFrames);
        filtersCollection = resFactory.getFilterCollection();
        enhancesCollection = resFactory.getEnhancesCollections(null);
        stickersCollection = resFactory.getStickersCollection(null, orderStickers);
        collagesCollection = resFactory.getCollagesDescriptionCollection(orderCollages);
        gridsCollection = resFactory.getGridsDescriptionCollection();
        serverFiltersCollection = resFactory.getServerFiltersCollection();
        Log.d(TAG, "onCreate: " + ((collagesCollection == null) ? "null" : collagesCollection));
        // The GL view is built with the same factory and order arrays, and below it replaces the
        // frames, filters, enhances, stickers and server-filter collections obtained from the
        // factory; the collages and grids collections stay as the factory made them.
        m_GLView = new PhotoGLSurfaceView(this, resFactory, orderFrames, orderCollages, orderStickers);

        // Redraws happen only on request, not continuously; the invalidate listener forwards each
        // picture invalidation to the shared ViewModel.
        m_GLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        m_GLView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        m_GLView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
        m_GLView.setOnPictureInvalidateListener(new IPictureRenderer.OnPictureInvalidate() {
            @Override
            public void onInvalidate() {
                photoGLSurfaceIvalidateCallback.select(true);

            }
        });
        sv.addView(m_GLView);
        // Bitmap the GL view draws for its corner handles.
        Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
        m_GLView.setCornerIcon(iconBmp);


        pictureRotation = m_GLView;
        pictureRenderer = m_GLView;
        cropPicture = m_GLView;
        operHistory = m_GLView;
        framesCollection = m_GLView.getFramesCollections();
        filtersCollection = m_GLView.getFiltersCollection();
        enhancesCollection = m_GLView.getEnhancesCollections();
        stickersCollection = m_GLView.getStickersCollections();
        serverFiltersCollection = m_GLView.getServerFilterCollection();
        imageProcessor = m_GLView;
        presetFilteringRules = new ConstPresetFiltersCollection();


        // A retained non-configuration list of two entries carries the crop rectangle at index 1,
        // so an unfinished crop can survive recreation.
        ArrayList<Object> holder = (ArrayList<Object>) getLastCustomNonConfigurationInstance();
        if (holder != null && holder.size() == 2) {
            cropPicture.setCropRect((ICropPicture.CropRect) holder.get(1));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On recreation the fragment manager restores the tool fragments, so only the ID, frame ID
        // and dialog flag are read back and the action bar is set to match; a fresh start builds
        // the main toolbar.
        if (savedInstanceState != null) {
            m_currentToolbar = savedInstanceState.getInt(TOOLBAR_KEY_NAME, 1000);
            m_curFrameID = savedInstanceState.getInt(CURRENT_FRAME_ID, 0);
            m_GLView.showHistoryProcDialog = savedInstanceState.getBoolean(KEY_PROGRESS_DLG, false);
            m_resClassName = savedInstanceState.getString(RES_CLASS_NAME);
            toolbarsManager.setActionbar();
        } else {
            toolbarsManager.showMainToolbar();
        }


        // The purchases LiveData is observed with this activity as lifecycle owner, so updates
        // arrive only while the activity is active and stop when it is destroyed.
        purchases = BillingClientLifecycle.getInstance(getApplication()).purchases;


        purchases.observe(this, purchases -> {
            onPurchasesChanged(purchases);
        });
        // Runs last because it needs the frames, collages and stickers collections created above.
        setRandomToFrameAndCollage();
    }

    /**
     * A null or empty purchase list re-enables ads and watermarking; any purchase disables them
     * and removes the banner from layout with GONE.
     */
    private void onPurchasesChanged(List<Purchase> purchases) {
        if ((purchases == null) || purchases.isEmpty()) {
            isAdEnabled = true;
        } else {
            isAdEnabled = false;
            if (adView != null) adView.setVisibility(View.GONE);
        }
    }


    private static final String ANDROID_MAIN_TOOLBAR = "main_toolbar";
    private static final String ORDER_OF_STICKERS = "order_of_stickers";
    private static final String ORDER_OF_COLLECTIONS = "order_of_collages";
    private static final String ORDER_OF_FRAMES = "order_of_frames";

    private static final String RANDOM_FRAME_COLLECTIONS = "random_frame_collections";
    private static final String RANDOM_COLLAGE_COLLECTIONS = "random_collage_collections";
    private static final String RANDOM_STICKERS_COLLECTIONS = "random_sticker_collections";

    /**
     * Remote-config value that switches random ordering on for a collection; any other value,
     * including a missing key, leaves it off.
     */
    private static final String RANDOM_VALUE = "B";

    public boolean isRandomFrames;
    public boolean isRandomCollages;
    public boolean isRandomStickers;

    private void setRandomToFrameAndCollage() {
        isRandomFrames = mFirebaseRemoteConfig.getString(RANDOM_FRAME_COLLECTIONS).equals(RANDOM_VALUE);
        if (isRandomFrames) framesCollection.setRandom(true);
        isRandomCollages = mFirebaseRemoteConfig.getString(RANDOM_COLLAGE_COLLECTIONS).equals(RANDOM_VALUE);
        if (isRandomCollages) collagesCollection.setRandom(true);
        isRandomStickers = mFirebaseRemoteConfig.getString(RANDOM_STICKERS_COLLECTIONS).equals(RANDOM_VALUE);
        if (isRandomStickers) stickersCollection.setRandom(true);
    }


    /**
     * Returns the comma-split remote-config value for the key, with the same empty-string
     * behaviour as getMainToolbars.
     */
    private String[] getItems(String key) {
        String jsonString = mFirebaseRemoteConfig.getString(key);
        String[] toolList = jsonString.split(",");

        Log.d("json", "" + jsonString);
        return toolList;
    }

    /**
     * Draws src into a new ARGB_8888 bitmap of the same size, then draws the scaled watermark at
     * its bottom-left corner. src is left intact, so the caller recycles it.
     */
    public Bitmap addWatermark(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, paint);
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);

        // resize photoeditor_watermark
        double wratio = w * 0.1;
        double hratio = h * 0.1;
        float xscale;
        // Landscape images scale the watermark to 10% of the image height, others to 10% of the
        // width. For 2000x1000 with a 50 px tall watermark: hratio 100 gives scale 2.
        if ((float) w / h > 1) {
            xscale = (float) (hratio / watermark.getHeight());
        } else {
            xscale = (float) (wratio / watermark.getWidth());
        }
        Matrix matrix = new Matrix();
        matrix.postScale(xscale, xscale);
        RectF rectf = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
        // mapRect gives the scaled watermark size, so the translation puts its bottom edge exactly
        // on the image's bottom edge.
        matrix.mapRect(rectf);

        //set at the bottom
        matrix.postTranslate(0, h - rectf.height());
        canvas.drawBitmap(watermark, matrix, paint);

        watermark.recycle();
        return result;
    }

    /**
     * Queries the DATA column of the content URI and reads the first row; it assumes the query
     * returns a cursor with at least one row.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
        int feedoId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        String imagePath = cursor.getString(feedoId);
        cursor.close();
        return imagePath;
    }

    /**
     * Static variant of the same query for any Context, closing the cursor in finally even when
     * the column lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before the handler is released so that none reach
        // handleMessage after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if (adView != null) adView.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_done_action) {
            onDoneActionClick();
            return true;
        }
        if (item.getItemId() == R.id.id_undo_action) {
            // checkBackPressed returns false, so undo always runs; done and undo are hidden once
            // no earlier operation is left.
            if (!checkBackPressed()) {
                operHistory.undoOperation();
                if (!operHistory.isPrevOperation()) {
                    mIsUndoButtonsVisible = false;
                    mIsDoneButtonVisible = false;
                }
                invalidateOptionsMenu();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Done applies the open tool's pending change and pops its fragment; on the main toolbar it
     * asks for confirmation and saves, then closes.
     */
    private void onDoneActionClick() {
        switch (toolbarsManager.getCurrentToolbarID()) {
            case 1000:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.photo_saving_confirm);
                builder.setPositiveButton(R.string.photo_saving_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pictureManager.savePicture(true);
                    }
                });
                builder.setNegativeButton(R.string.photo_saving_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Button colours are set after show(), because AlertDialog creates its buttons
                // only when it is shown.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.darker_gray));

                return;
            case 1004:
                IPicturesToolsCollection.IPicturesTool curFrame = pictureRenderer.getCurrentFrame();
                if (curFrame != null) {
                    pictureRenderer.applyCurrentFrame();
                    // The analytics event is sent only when frames are in random-order mode, and
                    // it is named after the applied frame's tool ID.
                    if (isRandomFrames) sendFirebaseEvent("apply_frame_" + curFrame.getToolID(), "");
                }
                break;
            case 1001:
                pictureRenderer.applyRotation();
                break;
            case 1002:
                cropPicture.cropPicture();
                break;

            case 1003:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1011:
                if (pictureRenderer.isAppliedFilter()) {

                    // picName holds the second argument of the last sendFirebaseEvent call. This
                    // call itself passes "", so a later Done without a new selection logs "apply_"
                    // alone.
                    if (isRandomStickers) {
                        sendFirebaseEvent("apply_" + picName, "");
                    }
                    pictureRenderer.addAppliedFilterToChain();
                }
                break;
            case 1010:
                if (pictureRenderer.isAppliedFilter()) {
                    if (isRandomCollages) {
                        sendFirebaseEvent("apply_" + picName, "");
                    }
                    pictureRenderer.addAppliedFilterToChain();
                }
                break;
        }

        // Every tool case reaches this pop. The main case returned earlier, so the main toolbar is
        // never popped here, and because the pop runs asynchronously m_currentToolbar still holds
        // the tool's ID for the check below.
        getSupportFragmentManager().popBackStack();
        if (toolbarsManager.getCurrentToolbarID() != 1000) {
            Logs.getInstance().toolInstanceApplied();
        }
    }

    /**
     * Path or content URI string of the image being edited, taken from KEY_SOURCE and decoded
     * again in each onStart.
     */
    private String SOURCE_PICTURE;

    /**
     * Returns null for an empty path or on any exception. Otherwise it reads the EXIF rotation,
     * picks a sample size, decodes, rotates, and scales so the longer side is at most
     * maxPictureSize, with even dimensions.
     */
    public static Bitmap loadBitmap(Context ctx, String filepath, int maxPictureSize) {
        if (TextUtils.isEmpty(filepath)) return null;
        File f = new File(filepath);
        // A File made from a content URI string still contains "content:" in its absolute path,
        // which is how the branches below tell URIs from file paths.
        String absPath = f.getAbsolutePath();

        try {

            float rotation = 0;
            InputStream is;
            if (absPath.contains("content:")) {
                Uri selectedImage = Uri.parse(filepath);
                is = ctx.getContentResolver().openInputStream(selectedImage);
            } else {
                is = new FileInputStream(absPath);
            }

            // The stream is read only for EXIF and then closed, so bounds decoding below reopens
            // the source.
            ExifInterface ei = new ExifInterface(is);
            is.close();
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;

            }

            int opts = 1;
            BitmapFactory.Options bopt = new BitmapFactory.Options();
            bopt.inJustDecodeBounds = true;
            if (absPath.contains("content:")) {
                Uri selectedImage = Uri.parse(filepath);
                is = ctx.getContentResolver().openInputStream(selectedImage);
                BitmapFactory.decodeStream(is, null, bopt);
                is.close();
            } else {
                BitmapFactory.decodeFile(absPath, bopt);
            }

            // The sample size grows by one while the next size up would still leave a side of 1200
            // or more, or while the squared sampled height is over 3,200,000. For 4000x3000:
            // 4000/2 and 4000/3 force 3; at 3, 4000/4 = 1000, 3000/4 = 750 and 1000*1000 =
            // 1,000,000 stop the loop.
            while (bopt.outWidth / (opts + 1) >= 1200 || bopt.outHeight / (opts + 1) >= 1200 ||
                    bopt.outHeight / opts * (bopt.outHeight / opts) > 3200000) {
                opts++;
            }

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = opts;
            Bitmap result;
            // Content URIs decode through MediaStore.Images.Media.getBitmap, which takes no
            // options, so the sample size applies only to the file-path branch.
            if (absPath.contains("content:")) {
                Uri selectedImage = Uri.parse(filepath);
                result = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), selectedImage);
            } else {
                result = BitmapFactory.decodeFile(absPath, op);
            }


            // The larger of the two ratios becomes the down-scale factor, never below 1. For
            // 1500x1001 with a limit of 1200: 1.25 against 0.83 gives 1.25, so the result is
            // 1200x800.
            float wscale = (float) result.getWidth() / maxPictureSize;
            float hscale = (float) result.getHeight() / maxPictureSize;
            if (hscale > wscale) wscale = hscale;
            if (wscale < 1) wscale = 1;

            Matrix matrix = new Matrix();
            if (rotation != 0)
                matrix.postRotate(rotation);
            // Rotation is applied through the matrix; the source bitmap is recycled only when
            // createBitmap returned a new object.
            Bitmap result2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
            if (result2 != result)
                result.recycle();

            int savew = (int) (result2.getWidth() / wscale);
            int saveh = (int) (result2.getHeight() / wscale);
            // Odd sizes are rounded up to even, for example 1199 becomes 1200.
            if (savew % 2 != 0) savew += 1;
            if (saveh % 2 != 0) saveh += 1;

            Bitmap result3 = Bitmap.createScaledBitmap(result2, savew, saveh, false);
            if (result2 != result3)
                result2.recycle();

            return result3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When only bounds are requested, the stream is marked, the header is decoded,
     * inJustDecodeBounds is cleared and the stream is reset, so the caller can decode pixels from
     * the same stream. On a failed reset or an IOException it returns null.
     */
    private static final InputStream loadBitmapStream(String filepath, BitmapFactory.Options options, int bufferSize) {

        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filepath),
                    bufferSize);
            if (options.inJustDecodeBounds) {
                // The mark is valid only for bufferSize bytes, so the bounds pass has to finish
                // within the buffer for the reset to succeed.
                bis.mark(bufferSize);
                BitmapFactory.decodeStream(bis, null, options);
                options.inJustDecodeBounds = false;

                try {
                    bis.reset();
                    return bis;
                } catch (InvalidMarkException ime) {
                    bis.close();
                    return null;
                }
            }

            return bis;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    private static final String TAG = "PhotoEditorActivity";

    /**
     * Saves the tool ID, the history position, the frame ID, the dialog flag and the factory class
     * name so onCreate can restore the editor.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(TOOLBAR_KEY_NAME, m_currentToolbar);
        outState.putInt(HISTORYPOS_KEY_NAME, m_GLView.editorActionQueue.getCurrentPos());
        outState.putInt(CURRENT_FRAME_ID, m_curFrameID);
        outState.putBoolean(KEY_PROGRESS_DLG, m_GLView.showHistoryProcDialog);
        outState.putString(RES_CLASS_NAME, m_resClassName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(
            android.content.res.Configuration newConfig) { //orientation changes handler
        // The hint popup is tied to the old layout size, so it is dismissed whenever the
        // configuration changes here.
        if (m_frameHintWnd != null) m_frameHintWnd.dismiss();
        super.onConfigurationChanged(newConfig);
        Logs.currentMethod(LOG_LEVEL, TAG);
    }

    /**
     * The image is decoded again from SOURCE_PICTURE on every start, with the longer side limited
     * to 1200, and the view replays its history on it before resuming GL rendering. A failed
     * decode shows a toast and closes the editor.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logs.currentMethod(LOG_LEVEL, TAG);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        if (m_GLView != null) {
            Bitmap currentBitmap = loadBitmap(getApplicationContext(), SOURCE_PICTURE, 1200);
            if (currentBitmap == null) {
                Toast.makeText(getApplicationContext(), "Can't load the image", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                m_GLView.setSourceBitmap(currentBitmap, SOURCE_PICTURE);
                m_GLView.applyAllHistory();
                m_GLView.onResume();
            }
        }


    }


    /**
     * Pairs with onStart: the GL view is paused while the activity is not visible.
     */
    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (m_GLView != null)
            m_GLView.onPause();
        super.onStop();
    }

    /**
     * When the last tool fragment is popped, whether by Done, back or the navigation icon, the
     * main toolbar, title, icon and menu flags are restored.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toolbarsManager.showMainToolbar();
        }
    }

    /**
     * checkBackPressed returns false, so the default handling always runs: it pops a tool fragment
     * or finishes on the main toolbar.
     */
    @Override
    public void onBackPressed() {
        if (!checkBackPressed())
            super.onBackPressed();
    }


    /**
     * Setters for the menu visibility flags; they take effect when the options menu is rebuilt.
     */
    public void setDoneButtonVisible(boolean bFlag) {
        mIsDoneButtonVisible = bFlag;
    }


    /**
     * Saves the rendered image off the main thread. The progress dialog is shown in onPreExecute
     * and dismissed in onPostExecute, and the activity finishes afterwards when asked.
     */
    private class SavingTask extends AsyncTask<Boolean, Void, Void> {
        private boolean m_closeAfterSaving;
        ProgressDialog procDlg;

        @Override
        protected void onPreExecute() {
            m_GLView.dismissDialogs();
            procDlg = ProgressDialog.show(PhotoEditorActivity.this, "", "Saving image...", true, false);
        }

        @Override
        protected Void doInBackground(Boolean... param) {
            m_closeAfterSaving = param[0];
            // The watermark follows the ad state read at save time, so premium users get an
            // unmarked image.
            boolean addWatermark = isAdEnabled;
            Bitmap res_bmp = m_GLView.getResultImage();
            if (res_bmp != null) {
                try {
                    // The unwatermarked image is first written as a PNG to the cache directory; a
                    // failure there is only logged and the save carries on.
                    if (addWatermark) {
                        try {
                            FileOutputStream out = new FileOutputStream(new File(getCacheDir(), TEMP_FILE_NEME));
                            try {
                                res_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The original bitmap is recycled once the watermarked copy exists, so
                        // res_bmp always refers to the bitmap that gets saved.
                        Bitmap watermarkBitmap = addWatermark(res_bmp);
                        res_bmp.recycle();
                        res_bmp = watermarkBitmap;
                    }

                    // File names follow IMG_yyyyMMdd_HHmmss.jpg, formatted in the default locale
                    // at save time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String currentDateandTime = sdf.format(new Date());
                    File dirPary = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File rightRes;
                    String fName = "IMG_" + currentDateandTime + ".jpg";
                    dirPary.mkdirs();
                    // From Android 10 the image is inserted through MediaStore into a subfolder of
                    // Pictures and marked pending, so other apps cannot see it until writing
                    // finishes; older versions write the file directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "LoveCollage/");
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                        Uri collection = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                        Uri imageUri = getContentResolver().insert(collection, values);
                        OutputStream fos = getContentResolver().openOutputStream(imageUri);
                        res_bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        // publish the finished image to other apps
                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        getContentResolver().update(imageUri, values, null, null);
                        // The content URI string becomes the result on Android 10 and later, the
                        // absolute file path on older versions.
                        setActivityResult(imageUri.toString());

                    } else {
                        rightRes = new File(dirPary, fName);

                        FileOutputStream out = new FileOutputStream(rightRes);
                        res_bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        setActivityResult(rightRes.getAbsolutePath());
                    }
                    res_bmp.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException at any save step reports RESULT_CANCELED, as does a null
                    // image from the GL view.
                    setResult(RESULT_CANCELED);
                }
            } else {
                setResult(RESULT_CANCELED);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            procDlg.dismiss();
            if (m_closeAfterSaving) {
                finish();
            }
        }
    }

    /**
     * The task runs on the thread pool, and get() blocks the calling thread until doInBackground
     * finishes. onPostExecute is posted to the main thread and runs after this method returns.
     */
    @Override
    public void savePicture(boolean closeAfterSaving) {
        AsyncTask<Boolean, Void, Void> savePicTask = new SavingTask();
        savePicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, closeAfterSaving);
        try {
            savePicTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the saved location under RESULT_PATH_IMAGE_FULL with RESULT_OK; a later setResult call
     * replaces it.
     */
    public void setActivityResult(String filePath) {
        Intent imageInfo = new Intent();
        imageInfo.putExtra(RESULT_PATH_IMAGE_FULL, filePath);
        setResult(RESULT_OK, imageInfo);
    }


    public final static String RESULT_PATH_IMAGE_FULL = "result_path_image_full";

    /**
     * Shown at most once: the "frame_hint" key is written with commit() before the popup appears,
     * so an interrupted first showing is not repeated.
     */
    public void showPhotoeditorFrameHint() {
        SharedPreferences sp = getSharedPreferences(DEFAULT_PREF_NAME, MODE_PRIVATE);
        if (sp.contains("frame_hint")) return;
        sp.edit().putBoolean("frame_hint", true).commit();

        LayoutInflater inflater = getLayoutInflater();
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.photoeditor_hint, null);
        // The popup shares m_frameHintWnd with the tilt hint, and any touch on it dismisses it and
        // clears the field.
        m_frameHintWnd = new PopupWindow(layout);
        m_frameHintWnd.setBackgroundDrawable(new BitmapDrawable());
        m_frameHintWnd.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_frameHintWnd != null) {
                    m_frameHintWnd.dismiss();
                    m_frameHintWnd = null;
                }
                return true;
            }
        });
        // The popup takes the anchor view's current size; before layout that size is zero.
        View anchor = findViewById(R.id.phedt_mail_lo);
        m_frameHintWnd.setWidth(anchor.getWidth());
        m_frameHintWnd.setHeight(anchor.getHeight());

        m_frameHintWnd.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static final int FIREBASE_CONFIG_TIMEOUT_SECONDS = 11;

    /**
     * Fetched values are refreshed at most once an hour, a fetch times out after 11 seconds, and
     * defaults come from remote_config_defs. The listener is bound to the activity, so the banner
     * decision runs only while it is active.
     */
    private void initFirebaseConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .setFetchTimeoutInSeconds(FIREBASE_CONFIG_TIMEOUT_SECONDS)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defs);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                        } else {
                            Log.i("BanerConfigurator", "Config params failed");
                        }
                        // Runs on success and on failure alike, so a failed fetch falls back to
                        // the active or default values when deciding on the banner.
                        setLaunchAdConfig();
                        if (isAdEnabled && !isBannerBlocked) {
                            Log.i("BanerConfigurator", "Load banner");
                            loadAd();
                        }

                    }

                });
    }

    /**
     * Creates the banner in the ad container with the adaptive size and loads it; the listed
     * devices are registered as test devices on the request.
     */
    private void loadAd() {
        adView = new AdView(this);
        adContainer.addView(adView);
        adView.setAdUnitId(mAdID);
        adView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("3B8264BC6B85DCD5E784185FD1B1ECDC")
                .addTestDevice("E2C6AB5FB58FEF662F8112DEDB1FC136")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Only Android 9 and 10 consult a remote flag, where the value "B" blocks the banner; every
     * other version leaves it unblocked.
     */
    boolean isBannerParamBlocked() {
        boolean val = false;
        int currentSDKVersion = Build.VERSION.SDK_INT;
        switch (currentSDKVersion) {
            case Build.VERSION_CODES.P:
                val = mFirebaseRemoteConfig.getString(ANDROID_P_PARAM).equals(BLOCKED_BANNER_VALUE);
                Log.i("BanerConfigurator", "Config param: " + mFirebaseRemoteConfig.getString(ANDROID_P_PARAM));
                Log.i("BanerConfigurator", "Is banner blocked: " + val);
                break;
            case Build.VERSION_CODES.Q:
                val = mFirebaseRemoteConfig.getString(ANDROID_Q_PARAM).equals(BLOCKED_BANNER_VALUE);
                Log.i("BanerConfigurator", "Config param: " + mFirebaseRemoteConfig.getString(ANDROID_Q_PARAM));
                Log.i("BanerConfigurator", "Is banner blocked: " + val);
                break;
            default:
                val = false;
                Log.i("BanerConfigurator", "Android version: " + currentSDKVersion);
                Log.i("BanerConfigurator", "Banner is unblocked bu default: " + val);
                break;
        }


        return val;
    }

    private static final String ANDROID_Q_PARAM = "android_editor_banner_10";
    private static final String ANDROID_P_PARAM = "android_editor_banner_9";
    private static final String BLOCKED_BANNER_VALUE = "B";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Handles messages sent to mHandler: a decoded bitmap resumes the GL view, and a failed decode
     * shows a toast; other codes return false.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case WHAT_BITMAP_DECODED:
                m_GLView.onResume();
                return true;
            case WHAT_BITMAP_DECODE_FAILED:
                Toast.makeText(getApplicationContext(), "Can't use this bitmap", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }

    void setUndoButtonVisible(boolean bFlag) {
        mIsUndoButtonsVisible = bFlag;
    }

    //Analytics

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stores picName for the next Done analytics event, then logs eventName with no parameters
     * when analytics is available.
     */
    public void sendFirebaseEvent(String eventName, String picName) {
        Log.d("event: ", eventName);
        formFirebaseEventName(picName);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }

    private String picName;

    void formFirebaseEventName(String picName) {
        this.picName = picName;
    }

    /**
     * Number of operations the GL view reports, exposed to other classes.
     */
    public int getPhotoGLSViewOperCount() {
        return m_GLView.getOperationCount();
    }

    /**
     * Called from the remote-config completion, before the banner is loaded.
     */
    void setLaunchAdConfig() {
        isBannerBlocked = isBannerParamBlocked();
    }

    private LiveData<List<Purchase>> purchases;

    /**
     * Premium mode is simply ads being off, which comes from the intent extra or from a purchase.
     */
    public boolean isPremiumMode() {
        return !isAdEnabled;
    }

    /**
     * Opens the paywall with request code 543; onActivityResult does not handle that code, so new
     * purchases arrive through the purchases observer.
     */
    public void showPaywall() {
        startActivityForResult(new Intent(this, PaywallActivity.class), PAYWALL_RESULT_CODE);
    }

    private static final int PAYWALL_RESULT_CODE = 543;

    /**
     * Shows or hides the GL view's gallery.
     */
    public void setPopupVisibility(boolean visible) {
        if (visible) m_GLView.myShowGallery();
        else m_GLView.myHideGallery();
    }


    /**
     * The tilt and frame hints share one popup field, so this dismisses whichever one is open.
     */
    public void hideTiltHint() {
        hideFrameHint();
    }

    public void hideFrameHint() {
        if (m_frameHintWnd != null) m_frameHintWnd.dismiss();
    }

    /**
     * Restores the main toolbar state directly, without popping fragments: the banner, title,
     * close icon and undo/done flags taken from the history.
     */
    public void backToMain() {
        toolbarsManager.showMainToolbar();
        toolbarsManager.showAdFragment();
        getSupportActionBar().setTitle(R.string.photoeditor_main_caption);
        mIsDoneButtonVisible = mIsUndoButtonsVisible = operHistory.isPrevOperation();
        mToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);

        invalidateOptionsMenu();
    }

    /**
     * Same popup as the frame hint, built from the same layout, but gated by its own one-time
     * "tilt_hint" preference key.
     */
    public void showPhotoeditorTiltHint() {
        SharedPreferences sp = getSharedPreferences(DEFAULT_PREF_NAME, MODE_PRIVATE);
        if (sp.contains("tilt_hint")) return;
        sp.edit().putBoolean("tilt_hint", true).commit();

        LayoutInflater inflater = getLayoutInflater();
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.photoeditor_hint, null);
        m_frameHintWnd = new PopupWindow(layout);
        m_frameHintWnd.setBackgroundDrawable(new BitmapDrawable());
        m_frameHintWnd.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_frameHintWnd != null) {
                    m_frameHintWnd.dismiss();
                    m_frameHintWnd = null;
                }
                return true;
            }
        });
        View anchor = findViewById(R.id.phedt_mail_lo);
        m_frameHintWnd.setWidth(anchor.getWidth());
        m_frameHintWnd.setHeight(anchor.getHeight());
        m_frameHintWnd.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

}
