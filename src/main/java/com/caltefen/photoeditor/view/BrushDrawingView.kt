package com.caltefen.photoeditor.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * Draws finger strokes into drawBitmap, a picture the size of the view, which PhotoEditorView lays
 * on the photo as drawn. In mode 1 (marking an object to remove) the strokes are in MASK_COLOR,
 * whose red value the removal looks for.
 */
class BrushDrawingView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
        strokeWidth = 25f
    }
    private val path = Path()
    private val scaling = Paint(Paint.FILTER_BITMAP_FLAG)
    var drawBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        private set
    private var drawCanvas = Canvas(drawBitmap)
    var listener: ((started: Boolean) -> Unit)? = null

    fun setBrushSize(size: Float) {
        paint.strokeWidth = size
    }

    fun setBrushMode(mode: Int) {
        paint.color = if (mode == 1) MASK_COLOR else Color.WHITE
    }

    fun clearAll() {
        drawBitmap.eraseColor(Color.TRANSPARENT)
        path.reset()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            val strokes = drawBitmap
            drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            drawCanvas = Canvas(drawBitmap)
            // The view still covers the same photo, drawn larger or smaller: its strokes follow.
            if (oldw > 0 && oldh > 0) drawCanvas.drawBitmap(strokes, null, Rect(0, 0, w, h), scaling)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(drawBitmap, 0f, 0f, null)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(event.x, event.y)
                listener?.invoke(true)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                drawCanvas.drawPath(path, paint)
                path.reset()
                listener?.invoke(false)
            }
        }
        invalidate()
        return true
    }

    companion object {
        /** Red 244, the value ObjectSegmentationProcessor.selectContour reads as marked. */
        const val MASK_COLOR = 0xFFF44336.toInt()
    }
}
