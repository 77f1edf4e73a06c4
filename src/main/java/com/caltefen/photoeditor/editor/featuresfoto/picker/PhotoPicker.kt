package com.caltefen.photoeditor.editor.featuresfoto.picker

import android.app.Activity
import android.content.Intent

/**
 * Opens the photo picker (PhotoPickerActivity). The picked photos go to the editor, or with
 * setForwardEditor(true) back to the editor that opened the picker, as its activity result.
 */
object PhotoPicker {
    const val REQUEST_CODE = 233
    const val KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS"
    const val EXTRA_MAX_COUNT = "MAX_COUNT"
    const val EXTRA_SHOW_CAMERA = "SHOW_CAMERA"
    const val EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED"
    const val EXTRA_FORWARD_EDITOR = "FORWARD_EDITOR"

    @JvmStatic
    fun builder() = PhotoPickerBuilder()

    class PhotoPickerBuilder {
        private val extras = Intent()

        fun setPhotoCount(photoCount: Int) = apply { extras.putExtra(EXTRA_MAX_COUNT, photoCount) }

        /** The picker has no camera tile: every caller turns it off. */
        fun setShowCamera(showCamera: Boolean) = apply { extras.putExtra(EXTRA_SHOW_CAMERA, showCamera) }

        /** The picker has no full-screen preview: every caller turns it off. */
        fun setPreviewEnabled(previewEnabled: Boolean) = apply { extras.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled) }

        fun setForwardEditor(forwardEditor: Boolean) = apply { extras.putExtra(EXTRA_FORWARD_EDITOR, forwardEditor) }

        fun start(activity: Activity) {
            val intent = Intent(activity, PhotoPickerActivity::class.java).putExtras(extras)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
