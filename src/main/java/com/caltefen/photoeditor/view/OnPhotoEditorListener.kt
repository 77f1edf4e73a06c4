package com.caltefen.photoeditor.view

import android.view.View

/** Changes made through a PhotoEditor: views added, removed or edited, and brush strokes. */
interface OnPhotoEditorListener {
    fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int)

    fun onAddViewListener(viewType: ViewType, numberOfAddedViews: Int)

    fun onRemoveViewListener(numberOfAddedViews: Int)

    fun onRemoveViewListener(viewType: ViewType, numberOfAddedViews: Int)

    /** A stroke of the brush started. */
    fun onStartViewChangeListener(viewType: ViewType)

    /** A stroke of the brush ended. */
    fun onStopViewChangeListener(viewType: ViewType)
}
