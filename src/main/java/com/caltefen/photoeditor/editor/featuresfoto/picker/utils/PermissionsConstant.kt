package com.caltefen.photoeditor.editor.featuresfoto.picker.utils

import android.Manifest
import android.os.Build

object PermissionsConstant {
    /**
     * What reading the gallery's photos needs: READ_MEDIA_IMAGES from SDK 33 on (where the system
     * refuses the storage permissions at once to an app targeting 33 and up), storage below.
     */
    @JvmField
    val PERMISSIONS_EXTERNAL_WRITE = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
