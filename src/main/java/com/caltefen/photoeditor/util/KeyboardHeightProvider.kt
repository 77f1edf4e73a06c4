package com.caltefen.photoeditor.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import com.caltefen.photoeditor.R

/**
 * The keyboard height provider, this class uses a PopupWindow
 * to calculate the window height when the floating keyboard is opened and closed.
 */
class KeyboardHeightProvider : PopupWindow {
    /** the view that is used to calculate the keyboard height  */
    private var resizableView: View

    /** The parent view  */
    private var parentView: View? = null

    /** The root activity that uses this KeyboardHeightProvider  */
    private val activity: Activity

    /**
     * Starts at -1, so the first layout pass normally reports its height, including 0 for a closed
     * keyboard.
     */
    private var lastKeyboardHeight = -1

    /** The keyboard listeners  */
    private var keyboardListeners: ArrayList<KeyboardListener> = ArrayList()

    /**
     * Construct a new KeyboardHeightProvider
     *
     * @param activity The parent activity
     */
    constructor(activity: Activity) : super(activity) {

        this.activity = activity

        // Create a container view for this PopupWindow
        val popupView = View.inflate(activity, R.layout.keyboard_popup, null)

        // Set the content view
        contentView = popupView

        // Get the view to calculate the window size
        resizableView = contentView.findViewById(R.id.keyResizeContainer)

        // Set keyboard mode
        softInputMode = (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Set parameters of window
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup from covering any content, while its full height still
        // shrinks when the keyboard resizes the window.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * Start the KeyboardHeightProvider, this must be called after the onResume of the Activity.
     * PopupWindows are not allowed to be registered before the onResume has finished
     * of the Activity.
     */
    fun onResume() {
        // Retrieve the parent view and start the keyboard
        parentView = activity.findViewById(android.R.id.content)
        val that = this
        // Post to avoid bad window token error (in UI thread :-)
        parentView?.post(object : Runnable {
            override fun run() {
                // Add a global listener to calculate correct keyboard size
                resizableView.viewTreeObserver.addOnGlobalLayoutListener(getGlobalLayoutListener())

                // Show the popup only once the parent view has a window token
                if (!that.isShowing && that.parentView?.windowToken!=null) {
                    showAtLocation(
                        that.parentView, Gravity.NO_GRAVITY,
                        0, 0
                    )
                }
            }
        })
    }

    /**
     * Stop the KeyboardHeightProvider
     */
    fun onPause() {
        // Remove the global layout listener
        resizableView.viewTreeObserver.removeOnGlobalLayoutListener(getGlobalLayoutListener())

        // Close the popup
        dismiss()
    }

    /** The single layout listener, so the one added in onResume is the one removed in onPause  */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun getGlobalLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener {
        globalLayoutListener?.let { return it }
        return object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                computeKeyboardState()
            }
        }.also { globalLayoutListener = it }
    }

    /**
     * Height is display height plus top cutout minus visible bottom. For example, a display of
     * 2000, a cutout of 80 and a visible bottom of 1200 give 880. With no keyboard the visible
     * bottom reaches 2080 and the height is 0.
     */
    private fun computeKeyboardState() {

        // Retrieve visible rectangle inside window
        val size = Point()
        val display = activity.windowManager
        display.defaultDisplay.getSize(size)
        val defaultDisplayVisibleDimension = Rect()
        resizableView.getWindowVisibleDisplayFrame(defaultDisplayVisibleDimension)
        val orientation = activity.resources.configuration.orientation
        // Decide which keyboard height to apply
        val height = size.y + getTopCutoutHeight() - defaultDisplayVisibleDimension.bottom
        // The state is 1 only for a positive height. The stored height is updated only when
        // positive, so it keeps the last open keyboard's height after the keyboard closes.
        KeyboardInfo.setKeyboardState(if (height > 0) 1 else 0)
        if (height > 0) {
            KeyboardInfo.setKeyboardHeight(height)
        }
        // Listeners hear only real changes, so repeated layout passes at the same height stay
        // silent.
        if (height != lastKeyboardHeight) {
            notifyKeyboardHeightChanged(height, orientation)
        }
        lastKeyboardHeight = height
    }

    /**
     * Total height of the display cutouts at the top of the screen, added to the
     * window size calculation.
     */
    private fun getTopCutoutHeight(): Int {
        val decorView = activity.window.decorView ?: return 0
        var cutoutHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rootWindowInsets = decorView.rootWindowInsets
            if (rootWindowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val displayCutout = rootWindowInsets.displayCutout
                if (displayCutout != null) {
                    for (rect in displayCutout.boundingRects) {
                        // Only cutouts touching the top edge count, and their heights are summed.
                        // Below Android P the result is always 0.
                        if (rect.top == 0) {
                            cutoutHeight += rect.bottom - rect.top
                        }
                    }
                }
            }
        }
        return cutoutHeight
    }

    fun addKeyboardListener(listener: KeyboardListener) {
        keyboardListeners.add(listener)
    }

    fun removeKeyboardListener(listener: KeyboardListener) {
        keyboardListeners.remove(listener)
    }

    /**
     * Notify the listener about the change of keyboard height
     */
    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        // Listeners must not add or remove listeners inside onHeightChanged, since the list is
        // being iterated here.
        for (listener in keyboardListeners) {
            listener.onHeightChanged(height)
        }
    }

    /**
     * The keyboard listener interface
     */
    interface KeyboardListener {
        /**
         * Call this when the keyboard height has changed
         *
         * @param height      The height of the keyboard
         */
        fun onHeightChanged(height: Int)
    }

    fun hideKeyboard() {
        // Hide the keyboard
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(parentView?.windowToken, 0)
    }

}
