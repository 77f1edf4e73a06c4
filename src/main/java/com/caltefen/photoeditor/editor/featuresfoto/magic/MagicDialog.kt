/*
 * Runs a full-screen dialog fragment with three photo features: removing a tapped person, swapping
 * the background behind the segmented subject, and erasing a region the user brushes over. Opening
 * a feature calls selectFunction with an index from 0 to 2 and starts imageSegmentation, which
 * runs the imageSegment runnable on a new thread. That work puts its result on the GL surface and
 * posts a message to a main-looper Handler, which updates the buttons and hides the loading view.
 * Shared state lives in fields such as selectedFunc, selectedFuncIndex, scaledBitmap and
 * segmentationBitmap. Saving goes through SaveCurrentState, which captures the GL surface, hands
 * the bitmap to OnBeautySave and returns the dialog to the feature list.
 */
package com.caltefen.photoeditor.editor.featuresfoto.magic

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ads.control.AdmobHelp
import com.amnix.skinsmoothness.AmniXSkinSmooth
import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.editor.featuresfoto.EditorListener
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPicker
import com.caltefen.photoeditor.editor.filterscolor.FilterUtils
import com.caltefen.photoeditor.editor.sticker.BitmapStickerIcon
import com.caltefen.photoeditor.editor.sticker.event.ZoomIconEvent
import com.caltefen.photoeditor.imagesegmentation.segmentation.BackgroundSegmentationProcessor
import com.caltefen.photoeditor.imagesegmentation.segmentation.ObjectSegmentationProcessor
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapParams
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapUtils
import com.caltefen.photoeditor.imagesegmentation.utils.SegmentationType
import com.caltefen.photoeditor.main.BaseDialog
import com.caltefen.photoeditor.main.adapter.ToolType
import com.caltefen.photoeditor.mlkit.VisionImageProcessor
import com.caltefen.photoeditor.util.SharePreferenceUtil
import com.caltefen.photoeditor.view.OnPhotoEditorListener
import com.caltefen.photoeditor.view.OnSaveBitmap
import com.caltefen.photoeditor.view.PhotoEditor
import com.caltefen.photoeditor.view.PhotoEditorView
import com.caltefen.photoeditor.view.ViewType
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.wysaid.nativePort.CGEDeformFilterWrapper
import org.wysaid.view.ImageGLSurfaceView

/**
 * From OnPhotoEditorListener only onStopViewChangeListener has a body; the other callbacks do
 * nothing.
 */
class MagicDialog : BaseDialog(), OnPhotoEditorListener {
    private var scaling: Float = 1f
    /**
     * Thread started by the latest imageSegmentation call; stopBackgroundThread interrupts it and
     * sets it to null.
     */
    private var backgroundThread: Thread? = null
    /**
     * Main-looper handler that receives the background thread's result codes; it is replaced on
     * each imageSegmentation call and nulled on destroy.
     */
    private var handler: Handler? = null
    private var photoEditorView: PhotoEditorView? = null
    private var glSurfaceView: ImageGLSurfaceView? = null

    private var resetWaist: RelativeLayout? = null
    private var removePeople: ImageView? = null
    private var removeObject: ImageView? = null
    private var background: ImageView? = null
    private var tvRemoveObject: TextView? = null
    private var tvRemovePeople: TextView? = null
    private var tvBackground: TextView? = null
    private var lstRetouch: MutableList<Retouch>? = null
    private var lstFunction: LinearLayout? = null
    private var picker: LinearLayout? = null
    /**
     * Source image passed in through show; LoadBitmap puts it into photoEditorView when the view
     * is created.
     */
    private var bitmap: Bitmap? = null
    private var onBeautySave: OnBeautySave? = null
    private var intensitySmooth: SeekBar? = null
    private var seekBarColor: SeekBar? = null
    /**
     * Working copy of the image at the GL render viewport size; every feature starts from it, and
     * reset and SaveCurrentState rebuild it from the editor's current bitmap.
     */
    private var scaledBitmap: Bitmap? = null
    /**
     * Background mask, computed once and reused while the user tries other backgrounds;
     * SaveCurrentState sets it back to null after a save.
     */
    private var segmentationBitmap: Bitmap? = null
    private var mDeformWrapper: CGEDeformFilterWrapper? = null
    private var objectSegmentationProcessor: ObjectSegmentationProcessor? = null
    private var faceProcessor: VisionImageProcessor? = null

    private var startX: Float = 0f
    private var startY: Float = 0f
    /**
     * Set by clickObject and cleared at the end of the REMOVE_PEOPLE branch, so only one
     * tap-driven removal runs at a time.
     */
    private var isProcessStarted: Boolean = false
    private var selectedColor: String? = null
    private var compare: ImageView? = null
    private var photoEditor: PhotoEditor? = null
    /**
     * View coordinates of the tap, passed to the segmentation processor's removeObject.
     */
    private var x: Float = 0f
    private var y: Float = 0f

    private var selectedBgBitmap: Bitmap? = null
    /**
     * Decides whether save goes to the paywall for premium content and whether the ad banner is
     * shown.
     */
    private var isPremium: Boolean = false
    /**
     * Set when a premium background or a gallery image is chosen, and cleared in reset.
     */
    private var isPremiumContent: Boolean = false
    private var funcs: LinearLayout? = null
    private var wrapBackground: RelativeLayout? = null
    private var wrapRemovePeople: RelativeLayout? = null
    private var wrapRemoveObject: RelativeLayout? = null
    /**
     * Position of the last chosen background; it is kept between openings of the picker, so the
     * picker reopens on it.
     */
    private var bgPosition: Int = 0
    private var rvPicker: RecyclerView? = null

    /**
     * Created on first use, because requireContext only works once the fragment is attached.
     */
    private val backgroundAdapter: BackgroundAdapter by lazy { BackgroundAdapter(requireContext()) }
    private val backgroundSegmentationProcessor: BackgroundSegmentationProcessor by lazy {
        BackgroundSegmentationProcessor(
            requireContext()
        )
    }
    private var viewGroup: ViewGroup? = null
    private val amniXSkinSmooth: AmniXSkinSmooth = AmniXSkinSmooth.getInstance()
    /**
     * Feature the background thread acts on; imageSegment branches on it, and clickObject moves it
     * from DETECT_PEOPLE to REMOVE_PEOPLE.
     */
    private var selectedFunc: SegmentationType? = null
    /**
     * Index into lstRetouch of the open feature, or -1 while the feature list is shown; the close
     * button and the click listener branch on it.
     */
    private var selectedFuncIndex: Int = -1
    private var analytics: FirebaseAnalytics? = null
    private var listener: EditorListener? = null
    private val premiumFeatures = intArrayOf()

    /**
     * Matches selectedFuncIndex against premiumFeatures and otherwise falls back to
     * isPremiumContent; with the array empty, the result is isPremiumContent alone.
     */
    private fun isPremiumFeature(): Boolean {
        for (i in premiumFeatures) {
            if (selectedFuncIndex == i)
                return true
        }
        return isPremiumContent
    }

    /**
     * Must be called before the dialog is shown, since onCreateView reads the bitmap.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun setPremiumMode(isPremium: Boolean){
        this.isPremium = isPremium
    }

    /**
     * Container, icon and label of one feature button plus three icon resources; selectFunction
     * uses only container.
     */
    inner class Retouch(
        var container: RelativeLayout,
        var imageView: ImageView,
        var textView: TextView,
        var drawable: Int,
        var drawableSelected: Int,
        var drawableUnselected: Int
    )

    var onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            /**
             * Only the object eraser reacts, and only when the user lets go of the bar. The brush
             * size is progress plus 50, so the 25 that showRemoveObject sets gives 75, the size it
             * also sets directly, and a bar at 0 gives 50.
             */
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (selectedFunc == SegmentationType.REMOVE_OBJECT) {
                    photoEditor?.setBrushSize((seekBar.progress + 50).toFloat())
                }
            }
        }

    /**
     * Shown after message 3, when detection found no person; the dialog cannot be cancelled, and
     * its OK button also leaves the feature through closeFeature.
     */
    private fun showErrorDialog() {
        sendEvent("magic_error_people_notfound")
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(
                java.lang.String.format(
                    getString(R.string.error_people_not_found),
                    getString(R.string.remove_objects)
                )
            )
            .setPositiveButton(
                android.R.string.ok
            ) { dialog2: DialogInterface, _: Int ->
                dialog2.dismiss()
                closeFeature()
            }
            .create()
            .show()
    }

    /**
     * Body of the background thread started by imageSegmentation. Each branch leaves its result on
     * the GL surface and posts to handler, whose message code tells the main thread what to
     * update; the null checks skip posting once stopBackgroundThread has cleared the field.
     */
    private val imageSegment = Runnable {
        if (selectedFunc == SegmentationType.DETECT_PEOPLE) {
            objectSegmentationProcessor = ObjectSegmentationProcessor(
                activity!!
            )

            // Detection runs on scaledBitmap. The processor created here is kept, because the
            // REMOVE_PEOPLE branch calls removeObject on the same instance.
            val detectedObject = objectSegmentationProcessor!!.process(scaledBitmap)

            if (detectedObject != null) {
                photoEditorView!!.gLSurfaceView.setImageBitmap(detectedObject)
                if (handler != null) {
                    handler?.let { it.sendMessage(it.obtainMessage()) }
                }
            } else {
                if (handler != null) {
                    // Message 3 opens the error dialog and the following empty message hides the
                    // loading view; the branch then returns without changing the surface.
                    handler?.let { it.sendMessage(it.obtainMessage(3)); it.sendMessage(it.obtainMessage()) }
                }
                return@Runnable
            }
        }else if (selectedFunc == SegmentationType.REMOVE_PEOPLE) {
            var maskBmp: Bitmap
            if(checkMemory()) {
                Log.d("dddd", "advanced")
                maskBmp = objectSegmentationProcessor!!.removeObject(x, y, true, false)!!
            }else{
                Log.d("dddd", "basic")
                maskBmp = objectSegmentationProcessor!!.removeObject(x, y, true, true)!!
                // Scaling the mask to the current bitmap's size gives startInpaint an image and a
                // mask of equal size.
                val newMaskBitmap: Bitmap = Bitmap.createScaledBitmap(
                    maskBmp,
                    photoEditorView!!.currentBitmap!!.width,
                    photoEditorView!!.currentBitmap!!.height,
                    true
                )

                var dst: Bitmap = Bitmap.createBitmap(photoEditorView!!.currentBitmap!!.width, photoEditorView!!.currentBitmap!!.height, Bitmap.Config.ARGB_8888)
                // startInpaint writes into dst, which was allocated at the current bitmap's size
                // to match the scaled mask.
                amniXSkinSmooth.startInpaint(photoEditorView!!.currentBitmap, newMaskBitmap, dst)
                newMaskBitmap.recycle()
                maskBmp = dst
            }
            photoEditorView!!.gLSurfaceView.setImageBitmap(maskBmp)
            // Cleared before posting, so clickObject's guard no longer blocks a new run.
            isProcessStarted = false
            if (handler != null) {
                handler?.let { it.sendMessage(it.obtainMessage()) }
            }
        } else if (selectedFunc == SegmentationType.BACKGROUND) {
            segmentBackground()

        } else if (selectedFunc == SegmentationType.REMOVE_OBJECT) {
            removeObject()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Magic", "onCreate")
        // retainInstance keeps this fragment object, with its bitmaps and state, across
        // configuration changes.
        retainInstance = true
        analytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("Magic", "onCreateView")
        // Title removal and the full-screen flags go on the window before the content view is set,
        // because requestFeature must come before it.
        dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A transparent window background with no dim lets only the inflated layout show; onStart
        // later makes the window black and full size.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.setDimAmount(0.0f)
        val view = inflater.inflate(R.layout.magic_layout, parent, false)
        photoEditorView = view.findViewById(R.id.photoEditorView)
        glSurfaceView = photoEditorView?.gLSurfaceView

        resetWaist = view.findViewById(R.id.resetWaist)
        removePeople = view.findViewById(R.id.remove)
        removeObject = view.findViewById(R.id.removeObject)
        background = view.findViewById(R.id.background)

        wrapRemoveObject = view.findViewById(R.id.wrapRemoveObject)
        wrapRemoveObject?.setOnClickListener(onClickListener)
        wrapRemovePeople = view.findViewById(R.id.wrapRemove)
        wrapRemovePeople?.setOnClickListener(onClickListener)
        wrapBackground = view.findViewById(R.id.wrapBackground)
        wrapBackground?.setOnClickListener(onClickListener)

        tvRemoveObject = view.findViewById(R.id.tvRemoveObject)
        tvRemovePeople = view.findViewById(R.id.tvRemove)
        tvBackground = view.findViewById(R.id.tvBackground)
        lstFunction = view.findViewById(R.id.lstFunction)
        picker = view.findViewById(R.id.picker)
        funcs = view.findViewById(R.id.function)

        viewGroup = view.findViewById<ViewGroup>(android.R.id.content)
        intensitySmooth = view.findViewById(R.id.intensitySmooth)
        seekBarColor = view.findViewById(R.id.seekBar)
        seekBarColor?.setOnSeekBarChangeListener(onSeekBarChangeListener)
        intensitySmooth?.setOnSeekBarChangeListener(onSeekBarChangeListener)

        // The adapter gets backgroundItems and pushContentSize through BackgroundItems;
        // showBackgroundPicker attaches its callbacks later.
        rvPicker = view.findViewById(R.id.recyclerViewPicker)
        val items = BackgroundItems
        BackgroundItems(requireContext())
        rvPicker?.adapter = backgroundAdapter
        backgroundAdapter.setData(items.backgroundItems, items.pushContentSize)

        // The order of entries matters: index 0 is remove people, 1 is background and 2 is remove
        // object, matching the companion constants and the indices passed to selectFunction.
        lstRetouch = ArrayList()
        lstRetouch?.add(
            Retouch(
                wrapRemovePeople!!,
                removePeople!!,
                tvRemovePeople!!,
                R.drawable.ic_delete_people,
                R.drawable.ic_delete_people_selected,
                R.drawable.ic_delete_people_unselected
            )
        )
        lstRetouch?.add(
            Retouch(
                wrapBackground!!,
                background!!,
                tvBackground!!,
                R.drawable.ic_change_background,
                R.drawable.ic_change_background_selected,
                R.drawable.ic_change_background_unselected
            )
        )
        lstRetouch?.add(
            Retouch(
                wrapRemoveObject!!,
                removeObject!!,
                tvRemoveObject!!,
                R.drawable.ic_delete_object,
                R.drawable.ic_delete_object_selected,
                R.drawable.ic_delete_object_unselected
            )
        )

        // Both sticker icons carry a ZoomIconEvent and are handed, with the view, to
        // StickerOperationListener.
        val removeDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.sticker_ic_scale_white_18dp)
        val removeIcon = BitmapStickerIcon(removeDrawable!!, 3, "ZOOM")
        removeIcon.iconEvent = ZoomIconEvent()
        val zoomDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.sticker_ic_scale_white_2_18dp)
        val zoomIcon = BitmapStickerIcon(zoomDrawable!!, 2, "ZOOM")
        zoomIcon.iconEvent = ZoomIconEvent()

        val stickerList = arrayListOf(
            removeIcon,
            zoomIcon
        )
        photoEditorView!!.icons = stickerList
        photoEditorView!!.setBackgroundColor(Color.BLACK)
        photoEditorView!!.setLocked(false)
        photoEditorView!!.setConstrained(true)
        photoEditorView!!.setOnStickerOperationListener(
            StickerOperationListener(
                photoEditorView!!,
                this,
                removeIcon,
                zoomIcon
            )
        )
        compare = view.findViewById(R.id.compare)
        // Holding the compare button sets the GL surface's alpha to 0 so what lies beneath it
        // shows; lifting restores it. Returning true on ACTION_DOWN keeps the rest of the gesture
        // coming to this listener.
        compare?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        photoEditorView?.gLSurfaceView?.alpha = 0F
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        photoEditorView?.gLSurfaceView?.alpha = 1F
                        return false
                    }

                    else -> return true
                }
            }
        })

        // Save goes to the paywall when the open feature uses premium content and the user is not
        // premium; otherwise imgSave captures and applies the result.
        view.findViewById<View>(R.id.img_positive).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (isPremiumFeature() && !isPremium) {
                    openPaywall()
                } else {
                    imgSave()
                }
            }
        })

        // With no feature open the dialog closes; otherwise the feature is undone and the list
        // comes back.
        view.findViewById<View>(R.id.img_negative).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (selectedFuncIndex == -1) {
                    dismiss()
                } else {
                    closeFeature()
                }
            }
        })

        if (bitmap == null) {
            dismiss()
        }
        // On first creation initPhotoEditor runs last, so hideAllFunction still finds photoEditor
        // null here and skips its brush steps.
        LoadBitmap().execute()
        hideAllFunction()
        touchGLSurfaceView()
        initPhotoEditor()

        return view
    }

    override fun onResume() {
        super.onResume()
        Log.d("Magic", "onResume")
        // The banner state is applied again from isPremium on each resume.
        showAdsBanner(isPremium)
    }

    /**
     * Premium users get the banner hidden; others get it loaded and shown only when the ad helper
     * instance exists. Nothing happens if the layout has no adsBanner view.
     */
    private fun showAdsBanner(isPremium: Boolean) {
        val adsBanner = requireView().findViewById<View>(R.id.adsBanner)
        if (adsBanner != null) {
            if (isPremium) {
                adsBanner.visibility = View.GONE
            } else {
                if (AdmobHelp.getInstance() != null) {
                    AdmobHelp.getInstance()?.loadBanner(requireActivity() as Activity, adsBanner)
                    adsBanner.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Leaves the open feature: reset restores the working image and rebuilds scaledBitmap,
     * hideAllFunction resets the panels, and selectFunction(-1) shows the list again.
     */
    fun closeFeature() {
        reset()
        hideAllFunction()
        selectFunction(-1)
    }

    /**
     * Logs the apply event for the open feature, then saves asynchronously through
     * SaveCurrentState.
     */
    fun imgSave() {
        sendEventApply(selectedFunc)
        SaveCurrentState(this).execute()
    }

    /**
     * Does nothing when no listener was given through show.
     */
    private fun openPaywall(){
        listener?.let {
            it.unlockFeature("remove_object", R.drawable.ic_delete_object, getString(R.string.unlock_dialog_title, getString(R.string.remove_objects)), ToolType.MAGIC)
        }
    }

    /**
     * Nothing is logged when no feature is selected; otherwise both the callback and analytics get
     * the feature title followed by _apply.
     */
    private fun sendEventApply(selectedFunc: SegmentationType?) {
        selectedFunc?.let {
            onBeautySave?.let {
                it.features(
                    "${selectedFunc.title}_apply", true
                )
            }
            sendEvent("${selectedFunc.title}_apply")
        }
    }

    /**
     * Captures the GL surface as a bitmap and makes it the new base image. While it runs, the
     * dialog window ignores touches and shows loading; onPostExecute undoes both, also when
     * capture fails.
     */
    class SaveCurrentState(private val owner: MagicDialog) : AsyncTask<Void, Void, Bitmap?>() {

        override fun onPreExecute() {
            owner.dialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            owner.showLoading(true)
        }

        override fun doInBackground(vararg voids: Void?): Bitmap? {
            // A one-element array lets the callback hand the bitmap back to this thread. The poll
            // below checks every 100 ms and exits with a non-null bitmap, or with null after
            // onFailure.
            val resultBitmap = arrayOfNulls<Bitmap>(1)
            val failed = booleanArrayOf(false)

            owner.photoEditorView!!.saveGLSurfaceViewAsBitmap(object : OnSaveBitmap {
                override fun onBitmapReady(saveBitmap: Bitmap?) {
                    resultBitmap[0] = saveBitmap
                }

                override fun onFailure(e: Exception) {
                    failed[0] = true
                }
            })

            // Wait until the GL surface has delivered the saved bitmap
            while (resultBitmap[0] == null && !failed[0]) {
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            return resultBitmap[0]
        }

        override fun onPostExecute(result: Bitmap?) {
            // A failed capture leaves the image and the open feature as they were.
            if (result == null) {
                owner.showLoading(false)
                owner.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                return
            }
            // The saved bitmap replaces the editor's source image.
            owner.photoEditorView!!.setImageSource(result)
            owner.showLoading(false)

            try {
                owner.dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            } catch (e: Exception) {

            }

            // After the GL view flushes, the deform wrapper, when one exists, restores its state
            // and a new frame is requested.
            owner.glSurfaceView!!.flush(true, Runnable {
                if (owner.mDeformWrapper != null) {
                    owner.mDeformWrapper!!.restore()
                    owner.glSurfaceView!!.requestRender()
                }
            })


            // With no feature open the dialog dismisses itself here, and the steps below still
            // run.
            if (owner.selectedFuncIndex == -1) {
                owner.dismiss()
            }

            // The host receives the saved bitmap through its callback.
            owner.onBeautySave!!.onBeautySave(result!!)
            // scaledBitmap is rebuilt from the saved result at the viewport size, so the next
            // feature starts from the applied image.
            owner.scaledBitmap = Bitmap.createScaledBitmap(
                result, owner.glSurfaceView!!.renderViewport.width,
                owner.glSurfaceView!!.renderViewport.height, true
            )
            // Clearing the cached mask makes the next background run segment the new image.
            owner.segmentationBitmap = null
            owner.selectFunction(-1)
            owner.hideAllFunction()
        }
    }

    /**
     * Gives photoEditorView the bitmap on the main thread, then from the worker schedules
     * LoadBitmapRunnable on the view's queue after 100 ms; the result string is always null.
     */
    inner class LoadBitmap : AsyncTask<Bitmap?, String?, String?>() {
        override fun onPreExecute() {
            if (photoEditorView != null) {
                photoEditorView!!.setImageSource(bitmap)
            }
        }

        override fun doInBackground(vararg bitmaps: Bitmap?): String? {
            if (photoEditorView != null) {
                photoEditorView!!.postDelayed(LoadBitmapRunnable(this@MagicDialog), 100)
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }

    /**
     * Sets the dialog's window animation once the window exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }


    /**
     * Builds the mask only when none is cached and scaledBitmap exists, then passes it through
     * getBlurImageFromBitmap with 1.5. Choosing another background therefore reuses the mask and
     * only composites again.
     */
    private fun segmentBackground() {
        val rectForCropping = doubleArrayOf(0.0, 0.0, 0.0)
        val bitmapParams = BitmapParams(0, 0, 513, 513)
        if (segmentationBitmap == null && scaledBitmap != null) {
            segmentationBitmap = backgroundSegmentationProcessor
                .process(scaledBitmap!!, 513, selectedFunc!!, rectForCropping, bitmapParams, null)
            segmentationBitmap = FilterUtils.getBlurImageFromBitmap(segmentationBitmap, 1.5f)
        }
        setImageBackground()
    }

    /**
     * Runs on the background thread. The chosen background is scaled to scaledBitmap's size, so
     * combBitmapsWithMask gets two images of equal size with the mask; the result goes on the GL
     * surface and an empty message hides the loading view.
     */
    private fun setImageBackground() {

        var backgroundBitmap =
            Bitmap.createScaledBitmap(
                selectedBgBitmap!!,
                scaledBitmap!!.width,
                scaledBitmap!!.height,
                true
            )

        val combinedBitmap =
            BitmapUtils.combBitmapsWithMask(backgroundBitmap, scaledBitmap!!, segmentationBitmap)
        photoEditorView?.gLSurfaceView?.setImageBitmap(combinedBitmap)
        if (handler != null) {
            handler?.let { it.sendMessage(it.obtainMessage()) }
        }
    }

    /**
     * Shared by the three feature buttons. Each branch logs a selection event, reports it to the
     * callback with isApply false, sets the bottom title and opens its feature; the background and
     * people branches also clear brush strokes first.
     */
    private var onClickListener = View.OnClickListener { v ->

        // While a feature is open, blink the save and close buttons instead of switching
        if (selectedFuncIndex != -1) {
            manageBlinkEffect("#FF5CF6", requireView().findViewById(R.id.imgSave))
            manageBlinkEffect("#50018E", requireView().findViewById(R.id.imgClose))
            return@OnClickListener
        }
        when (v?.id) {
            R.id.wrapBackground -> {
                sendEvent("background_selected")
                onBeautySave?.let {
                    it.features(
                        "background_selected", false
                    )
                }
                setBottomTitle(this@MagicDialog.getString(R.string.label_background))
                photoEditor?.clearBrushAllViews()
                showBackgroundPicker()
                loadRewarded(context)
            }
            R.id.wrapRemove -> {
                sendEvent("remove_people_selected")
                onBeautySave?.let {
                    it.features(
                        "remove_people_selected", false
                    )
                }
                setBottomTitle(this@MagicDialog.getString(R.string.remove_people))
                photoEditor?.clearBrushAllViews()
                showRemovePeople()
            }
            R.id.wrapRemoveObject -> {
                sendEvent("remove_object_selected")
                onBeautySave?.let {
                    it.features(
                        "remove_object_selected", false
                    )
                }
                setBottomTitle(this@MagicDialog.getString(R.string.remove_objects))
                showRemoveObject()
            }
        }
    }

    /**
     * Shows the working image, turns brushing off and runs detection in DETECT_PEOPLE mode; the
     * result then appears on the surface and taps go to clickObject.
     */
    private fun showRemovePeople() {
        photoEditorView!!.gLSurfaceView.setImageBitmap(scaledBitmap)
        if (photoEditor != null) {
            photoEditor!!.setBrushDrawingMode(false)
        }
        hideAllFunction()
        selectedFunc = SegmentationType.DETECT_PEOPLE
        selectFunction(0)
        showLoading(true)
        imageSegmentation()
    }

    /**
     * Shows the first-use instructions when the stored flag asks for them, then arms the brush so
     * the user can paint over the region to erase.
     */
    private fun showRemoveObject() {
        // The flag is cleared only by the dismiss button, since the dialog cannot be cancelled any
        // other way.
        if(SharePreferenceUtil.isFirstRemoveObject(context)) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.remove_object_instruction, viewGroup, false)

            // Specify the alert dialog to display
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            builder.setCancelable(false)
            builder.setView(view)

            val alertDialog = builder.create()


            val btn_dismiss_instruction: View = view.findViewById(R.id.btn_dismiss_instruction)
            btn_dismiss_instruction.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    alertDialog.dismiss()
                    SharePreferenceUtil.setFirstRemoveObject(context, false)
                }
            })

            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            alertDialog.show()
        }
        resetWaist?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.drawObjectTv)?.visibility = View.VISIBLE
        photoEditorView!!.gLSurfaceView.setImageBitmap(scaledBitmap)

        // selectFunction(2) follows the Retouch order. Brush mode 1 with drawing on lets strokes
        // land in the brush view, whose drawBitmap removeObject later reads as the mask.
        selectedFunc = SegmentationType.REMOVE_OBJECT
        selectFunction(2)
        photoEditor?.setBrushMode(1)
        photoEditor?.setBrushDrawingMode(true)
        photoEditor?.setBrushSize(75F)

        // Keeps the bar in step with the size set just above: 25 plus 50 is 75.
        intensitySmooth?.progress = 25

        // Save stays hidden until a removal finishes, when the handler shows it again.
        requireView().findViewById<ImageView>(R.id.imgSave)?.visibility = View.INVISIBLE

        // The remove button appears through onStopViewChangeListener; tapping it runs the
        // REMOVE_OBJECT branch on the background thread.
        resetWaist?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendEvent("click_remove_object_btn")
                showLoading(true)
                imageSegmentation()
            }
        })
    }

    /**
     * Runs on the background thread. The brush strokes are read as a mask and scaled to the image
     * being edited. The high-memory path passes both to selectContour on a new processor; the
     * other path inpaints into a blank bitmap of the same size. Message 2 then swaps the remove
     * button back for the drawing hint.
     */
    private fun removeObject() {
        // Prefers the bitmap on the GL surface and falls back to the editor's current bitmap.
        val drawingMode =
            photoEditorView?.gLSurfaceView?.bitmap ?: photoEditorView?.currentBitmap

        val mask = photoEditor!!.brushDrawingView!!.drawBitmap
        val newMaskBitmap: Bitmap =
            Bitmap.createScaledBitmap(mask, drawingMode!!.width, drawingMode.height, true)

        var dst: Bitmap? = null

        if(checkMemory()) {
            objectSegmentationProcessor = ObjectSegmentationProcessor(activity!!)
            dst = objectSegmentationProcessor?.selectContour(drawingMode, newMaskBitmap)
        }else {
            dst = Bitmap.createBitmap(newMaskBitmap.width, newMaskBitmap.height, Bitmap.Config.ARGB_8888)
            amniXSkinSmooth.startInpaint(drawingMode, newMaskBitmap, dst)
        }
        // The scaled mask is no longer needed after either path.
        newMaskBitmap.recycle()

        // Strokes are cleared so the next erase uses only new paint.
        if (photoEditor != null) {
            photoEditor!!.clearBrushAllViews()
        }

        photoEditorView!!.gLSurfaceView.setImageBitmap(dst)
        if (handler != null) {
            handler?.let { it.sendMessage(it.obtainMessage(2)) }
        }
    }

    /**
     * Builds the brush and text editor on photoEditorView and registers this dialog for its
     * callbacks.
     */
    private fun initPhotoEditor() {
        photoEditor = PhotoEditor.Builder(requireContext(), this.photoEditorView)
            .setPinchTextScalable(true)
            .build()
        photoEditor?.setOnPhotoEditorListener(this)

    }

    /**
     * Forwards to the base dialog's overload with the current context.
     */
    fun showLoading(show: Boolean) {
        showLoading(context, show)
    }

    /**
     * Stores the background and mode, then composites on the background thread; pass false to skip
     * the loading view.
     */
    fun showBackground(bitmap: Bitmap, loading: Boolean = true) {
        selectedBgBitmap = bitmap
        selectedFunc = SegmentationType.BACKGROUND
        if (loading) {
            showLoading(true)
        }
        imageSegmentation()
    }

    /**
     * Opens the background picker in place of the feature row and applies the remembered
     * background at bgPosition straight away.
     */
    private fun showBackgroundPicker() {
        photoEditorView?.gLSurfaceView?.setImageBitmap(scaledBitmap)
        photoEditor?.setBrushDrawingMode(false)
        hideAllFunction()
        selectFunction(1)
        picker?.visibility = View.VISIBLE
        funcs?.visibility = View.INVISIBLE
        showBackground(BackgroundItems.backgroundItems[bgPosition])
        // Picking an item stores its position and premium flag before compositing, so a later save
        // checks the right premium state.
        getBackgroundAdapter().itemSelected = { bitmap, isPremium, position ->
            bgPosition = position
            isPremiumContent = isPremium
            showBackground(bitmap)
        }

        // A gallery image always counts as premium content; the picker is started on the hosting
        // activity, so its result goes there.
        getBackgroundAdapter().openGallery = {
            isPremiumContent = true
            PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false).setShowCamera(false).setForwardEditor(true).start(requireActivity() as Activity)
        }
    }

    /**
     * Taps on the GL surface act only in DETECT_PEOPLE mode, and the listener consumes every
     * event.
     */
    private fun touchGLSurfaceView() {
        photoEditorView!!.gLSurfaceView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                Log.d("dddd", "X:Postion: " + event.x + "Y:Postion: " + event.y)
                if (selectedFunc == SegmentationType.DETECT_PEOPLE) {
                    clickObject(event.x, event.y)
                }
                return true
            }
        })
    }

    /**
     * Shows loading and moves the mode to REMOVE_PEOPLE before the guard, then starts one removal
     * at the tapped point. Since the mode is no longer DETECT_PEOPLE, later taps do nothing until
     * the feature is opened again.
     */
    private fun clickObject(x: Float, y: Float) {
        showLoading(true)
        selectedFunc = SegmentationType.REMOVE_PEOPLE
        if (!isProcessStarted) {
            this.x = x
            this.y = y
            isProcessStarted = true
            imageSegmentation()
            sendEvent("click_remove_people_btn")
        }
    }

    /**
     * Each call starts a new thread running imageSegment and replaces handler with a new
     * main-looper handler.
     */
    private fun imageSegmentation() {
        backgroundThread = Thread(imageSegment)
        backgroundThread?.start()
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(message: Message) {
                super.handleMessage(message)
                Log.d("Magic", "handle image segmentation")
                // Message codes: 101 shows a try-another-photo toast, 2 follows an object removal,
                // 3 follows a failed detection, and any other code only does the common steps
                // below.
                if (message.what == 101) {
                    Toast.makeText(
                        context,
                        getString(R.string.try_another_photo),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (message.what == 2) {
                        resetWaist?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.drawObjectTv)?.visibility =
                            View.VISIBLE
                    } else if (message.what == 3) {
                        showErrorDialog()
                    }
                }
                // Outside detection mode there is a result to save, so the save button is shown,
                // with the premium badge when isPremiumFeature is true.
                if (selectedFunc != SegmentationType.DETECT_PEOPLE) {
                    if (isPremiumFeature()) {
                        requireView().findViewById<ImageView>(R.id.imgPremium)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.imgPremium)?.visibility = View.INVISIBLE
                    }
                    requireView().findViewById<ImageView>(R.id.imgSave)?.visibility =
                        View.VISIBLE
                }
                // Each message ends the loading view, and each branch of imageSegment ends by
                // posting at least one.
                showLoading(false)
            }
        }
    }

    /**
     * Records the open feature and updates the controls. Index -1 shows the feature list, every
     * container, the back icon and the magic title; 0 to 2 hide the list and the other containers
     * and show the close icon. Save and compare appear for any open feature, but save stays hidden
     * during detection.
     */
    private fun selectFunction(index: Int) {
        selectedFuncIndex = index
        requireView().findViewById<ImageView>(R.id.imgSave)?.visibility =
            if (index == -1) View.INVISIBLE else View.VISIBLE
        compare?.visibility = if (index == -1) View.INVISIBLE else View.VISIBLE
        if (selectedFunc == SegmentationType.DETECT_PEOPLE) {
            requireView().findViewById<ImageView>(R.id.imgSave)?.visibility =
                View.INVISIBLE
        }
        for (i in 0 until lstRetouch!!.size) {
            val retouch = lstRetouch!![i]
            if (i == index) {
                lstFunction?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgClose)
                    ?.setImageResource(R.drawable.ic_close)
            } else {
                if (index == -1) {
                    lstFunction?.visibility = View.VISIBLE
                    retouch.container.visibility = View.VISIBLE
                    if (context != null) {
                        setBottomTitle(getString(R.string.magic))
                    }
                    requireView().findViewById<ImageView>(R.id.imgClose)
                        ?.setImageResource(R.drawable.ic_back)
                } else {
                    retouch.container.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Stretches the dialog window to full size with a black background each time the dialog
     * starts.
     */
    override fun onStart() {
        super.onStart()

        val dialog: Dialog? = dialog
        if (dialog != null) {
            val window: Window = dialog.window!!
            window.setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
    }

    /**
     * Clears premium state and brushing. currentBitmap is read first; the surface then shows the
     * old scaledBitmap while scaledBitmap is rebuilt from currentBitmap at the GL viewport size.
     */
    private fun reset() {
        isPremiumContent = false
        val currentBitmap = photoEditorView!!.currentBitmap
        if (photoEditor != null) {
            photoEditor!!.setBrushDrawingMode(false)
        }
        if (photoEditor != null) {
            photoEditor!!.clearBrushAllViews()
        }
        photoEditorView?.gLSurfaceView?.setImageBitmap(scaledBitmap)
        scaledBitmap = Bitmap.createScaledBitmap(
            currentBitmap!!,
            glSurfaceView!!.renderViewport.width,
            glSurfaceView!!.renderViewport.height, true
        )
    }

    fun setOnBeautySave(onBeautySave: OnBeautySave?) {
        this.onBeautySave = onBeautySave
    }

    override fun onAddViewListener(viewType: ViewType, numberOfAddedViews: Int) {

    }

    override fun onRemoveViewListener(numberOfAddedViews: Int) {

    }

    override fun onStartViewChangeListener(viewType: ViewType) {

    }

    /**
     * Shows the remove button, hides the drawing hint and labels the button; the REMOVE_OBJECT
     * flow needs this before the user can start a removal.
     */
    override fun onStopViewChangeListener(viewType: ViewType) {
        resetWaist?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.drawObjectTv)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.removeObjectTv)?.text =
            getString(R.string.remove)
    }

    override fun onRemoveViewListener(viewType: ViewType, numberOfAddedViews: Int) {

    }

    override fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int) {

    }

    /**
     * Stops the worker, releases the deform wrapper if there is one, then releases and pauses the
     * GL view.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("Magic", "onDestroy")
        stopBackgroundThread()
        if (mDeformWrapper != null) {
            mDeformWrapper!!.release(true)
            mDeformWrapper = null
        }
        glSurfaceView!!.release()
        glSurfaceView!!.onPause()
    }

    /**
     * Interrupting does not wait for the thread. Setting handler to null makes the thread's null
     * checks skip their posts, so no message reaches a destroyed view.
     */
    private fun stopBackgroundThread() {
        if (backgroundThread != null) {
            try {
                backgroundThread!!.interrupt()
                backgroundThread = null
                handler = null
            } catch (e: InterruptedException) {
                FirebaseCrashlytics.getInstance().log("error interrupt")
            }
        }
    }

    /**
     * Returns the bottom area to its idle state: brush cleared and off, premium badge and hint
     * hidden, picker closed, function row shown.
     */
    private fun hideAllFunction() {
        if (photoEditor != null) {
            photoEditor?.clearBrushAllViews()
        }
        if (photoEditor != null) {
            photoEditor?.setBrushDrawingMode(false)
        }

        // onCreateView calls this before the fragment holds its view, so these two skip then.
        view?.findViewById<ImageView>(R.id.imgPremium)?.visibility = View.INVISIBLE
        view?.findViewById<TextView>(R.id.drawObjectTv)?.visibility = View.GONE
        resetWaist?.visibility = View.GONE
        resetWaist?.visibility = View.GONE
        picker?.visibility = View.GONE
        funcs?.visibility = View.VISIBLE
    }


    private fun disableFunc(
        facade: ImageView,
        body: TextView,
        wrap: RelativeLayout,
        drawable: Int
    ) {
        facade.setImageResource(drawable)
        body.setTextColor(resources.getColor(R.color.text_color_edit))
        wrap.isEnabled = false
    }

    /**
     * Leaves the title unchanged when the layout has no shape view.
     */
    private fun setBottomTitle(tittle: String) {
        val shape = requireView().findViewById<TextView>(R.id.shape)
        shape?.let {
            shape.text = tittle
        }
    }

    /**
     * Chooses between the heavier and the lighter processing paths. Total device memory is
     * converted to MiB and compared with 3900, so a device reporting 4294967296 bytes gives 4096
     * and takes the high-memory path. The outcome is also logged to Crashlytics.
     */
    private fun checkMemory() : Boolean {
        val mi = ActivityManager.MemoryInfo()
        val activityManager =
            requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager!!.getMemoryInfo(mi)
        val availableMegs = (mi.totalMem / 1048576L)
        FirebaseCrashlytics.getInstance().log(if(availableMegs > 3900) "RAM more 3900" else "RAM less 3900")
        return availableMegs > 3900
    }

    /**
     * Animates the background color from transparent to the given color and back over 1000 ms, and
     * plays twice because repeatCount 1 adds one repeat. ArgbEvaluator blends the colors channel
     * by channel; without it the int values would be interpolated as plain numbers.
     */
    private fun manageBlinkEffect(color: String, v: View) {
        val colorAnim: ObjectAnimator = ObjectAnimator.ofInt(
            v,
            "backgroundColor",
            0,
            Color.parseColor(color),
            0
        )
        colorAnim.setDuration(1000)
        colorAnim.setEvaluator(ArgbEvaluator())
        colorAnim.repeatCount = 1
        colorAnim.start()
    }

    /**
     * Logs to logcat and to analytics without parameters; before onCreate analytics is null, so
     * the event then goes only to logcat.
     */
    private fun sendEvent(name: String) {
        Log.d("analytics", name)
        analytics?.logEvent(name, null)
    }

    // The lazy property of the same name compiles to this JVM name too.
    @JvmName("backgroundAdapterOf")
    private fun getBackgroundAdapter(): BackgroundAdapter {
        return backgroundAdapter
    }

    // The lazy property of the same name compiles to this JVM name too.
    @JvmName("backgroundSegmentationProcessorOf")
    private fun getBackgroundSegmentationProcessor(): BackgroundSegmentationProcessor {
        return backgroundSegmentationProcessor
    }

    /**
     * Implemented by the host. onBeautySave gets the saved bitmap from SaveCurrentState, and
     * features gets event names with isApply false on selection and true on apply.
     */
    interface OnBeautySave {
        fun onBeautySave(resultBitmap: Bitmap)
        fun features(feature: String, isApply: Boolean)
    }

    companion object {

        /**
         * Match the Retouch order and the indices passed to selectFunction for each feature.
         */
        const val REMOVE_PEOPLE = 0
        const val BACKGROUND = 1
        const val REMOVE_OBJECT = 2

        /**
         * Creates the dialog, passes it the bitmap, save callback, premium mode and editor
         * listener, and shows it under the tag MagicDialog; all of these are set before
         * onCreateView reads them.
         */
        @JvmStatic
        fun show(appCompatActivity: AppCompatActivity, bitmap: Bitmap?, onBeautySave: OnBeautySave?, isPremium: Boolean, listener: EditorListener): MagicDialog {
            val dialog = MagicDialog()
            dialog.setBitmap(bitmap)
            dialog.setOnBeautySave(onBeautySave)
            dialog.setPremiumMode(isPremium)
            dialog.listener = listener
            dialog.show(appCompatActivity.supportFragmentManager, "MagicDialog")
            return dialog
        }
    }
}
