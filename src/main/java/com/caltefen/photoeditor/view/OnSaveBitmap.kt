package com.caltefen.photoeditor.view

import android.graphics.Bitmap

/** Receives the picture saved from PhotoEditorView's GL surface. */
interface OnSaveBitmap {
    fun onBitmapReady(saveBitmap: Bitmap?)

    fun onFailure(e: Exception) {}
}
