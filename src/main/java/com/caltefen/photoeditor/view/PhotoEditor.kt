/*
 * Forwards brush size, colour mode, visibility and clearing to the brush layer of the
 * PhotoEditorView handed to Builder, and turns each stroke's start and end on that layer into
 * BRUSH_DRAWING calls on the listener set with setOnPhotoEditorListener. Instances come only from
 * Builder.build().
 */
package com.caltefen.photoeditor.view

import android.content.Context
import android.view.View

/** Drives the brush of a PhotoEditorView and reports strokes to its listener. */
class PhotoEditor private constructor(builder: Builder) {

    /**
     * Null when the builder had no parent view; every call below then does nothing.
     */
    val brushDrawingView: BrushDrawingView? = builder.parentView?.brushDrawingView
    private var onPhotoEditorListener: OnPhotoEditorListener? = null

    init {
        // Replaces any listener the brush view had; the editor's listener is read at each stroke,
        // so one set later still hears them.
        brushDrawingView?.listener = { started ->
            if (started) onPhotoEditorListener?.onStartViewChangeListener(ViewType.BRUSH_DRAWING)
            else onPhotoEditorListener?.onStopViewChangeListener(ViewType.BRUSH_DRAWING)
        }
    }

    fun setOnPhotoEditorListener(listener: OnPhotoEditorListener) {
        onPhotoEditorListener = listener
    }

    /** On, the brush view shows and takes the touches; off, it hides. */
    fun setBrushDrawingMode(brushDrawingMode: Boolean) {
        brushDrawingView?.visibility = if (brushDrawingMode) View.VISIBLE else View.GONE
    }

    fun setBrushSize(size: Float) {
        brushDrawingView?.setBrushSize(size)
    }

    fun setBrushMode(mode: Int) {
        brushDrawingView?.setBrushMode(mode)
    }

    fun clearBrushAllViews() {
        brushDrawingView?.clearAll()
    }

    class Builder(val context: Context, val parentView: PhotoEditorView?) {
        var isTextPinchZoomable = true
            private set

        fun setPinchTextScalable(textPinchZoomable: Boolean): Builder {
            isTextPinchZoomable = textPinchZoomable
            return this
        }

        fun build(): PhotoEditor = PhotoEditor(this)
    }
}
