package com.caltefen.photoeditor.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.caltefen.photoeditor.editor.sticker.StickerView

import org.wysaid.view.ImageGLSurfaceView

/**
 * The photo being edited: the source picture, the GL surface the tools draw their result on, and
 * a brush layer lying on the picture as the GL surface draws it (its render viewport), with
 * stickers above them. Hiding the GL surface shows the source picture beneath.
 */
class PhotoEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StickerView(context, attrs) {

    private val imageView = ImageView(context)
    val gLSurfaceView: ImageGLSurfaceView = ImageGLSurfaceView(context, null)
    val brushDrawingView = BrushDrawingView(context)

    /** The picture last set with setImageSource. */
    var currentBitmap: Bitmap? = null
        private set

    private var xOffset = 0f
    private var yOffset = 0f

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(gLSurfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(brushDrawingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        brushDrawingView.visibility = View.GONE
    }

    fun setImageSource(bitmap: Bitmap?) {
        currentBitmap = bitmap
        imageView.setImageBitmap(bitmap)
        if (bitmap != null) gLSurfaceView.setImageBitmap(bitmap)
        requestLayout()
    }

    // The brush layer keeps its size through the FrameLayout's pass, and onLayout then puts it on
    // the picture: it is resized (keeping its strokes) only when the picture's drawn size changes.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        brushDrawingView.measure(exactly(brushDrawingView.width), exactly(brushDrawingView.height))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val viewport = gLSurfaceView.renderViewport
        val x = gLSurfaceView.left + viewport.x
        val y = gLSurfaceView.top + viewport.y
        brushDrawingView.measure(exactly(viewport.width), exactly(viewport.height))
        brushDrawingView.layout(x, y, x + viewport.width, y + viewport.height)
    }

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    /** Sets the picture, then runs onReady once the views have their size. */
    fun setImageSource(bitmap: Bitmap?, onReady: Runnable) {
        setImageSource(bitmap)
        post(onReady)
    }

    /** Hands the picture shown on the GL surface to the callback, on the calling thread. */
    fun saveGLSurfaceViewAsBitmap(onSaveBitmap: OnSaveBitmap) {
        val bitmap = gLSurfaceView.bitmap
        if (bitmap != null) {
            onSaveBitmap.onBitmapReady(bitmap)
        } else {
            onSaveBitmap.onFailure(IllegalStateException("no picture on the surface"))
        }
    }

    /**
     * How far the fitted picture's edges lie from the view's, as the selfie tool works them out;
     * the negative one is the empty band beside the picture.
     */
    fun setScaleOffsets(xOffset: Float, yOffset: Float) {
        this.xOffset = xOffset
        this.yOffset = yOffset
    }

    // While the view is larger than the picture, a touch is shifted past the empty band.
    override fun beautyX(x: Float): Float =
        if (width > gLSurfaceView.renderViewport.width) x + minOf(xOffset, 0f) else x

    override fun beautyY(y: Float): Float =
        if (height > gLSurfaceView.renderViewport.height) y + minOf(yOffset, 0f) else y
}
