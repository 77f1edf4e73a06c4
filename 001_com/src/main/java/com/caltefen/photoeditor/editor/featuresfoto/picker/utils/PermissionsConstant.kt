package com.caltefen.photoeditor.editor.featuresfoto.picker.utils

import android.Manifest

object PermissionsConstant {
    @JvmField
    val PERMISSIONS_EXTERNAL_WRITE = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
}
