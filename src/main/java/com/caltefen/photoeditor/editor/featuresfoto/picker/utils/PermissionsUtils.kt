package com.caltefen.photoeditor.editor.featuresfoto.picker.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionsUtils {
    /** True when every permission of PERMISSIONS_EXTERNAL_WRITE (the photo permissions) is granted. */
    @JvmStatic
    fun checkWriteStoragePermission(activity: Activity): Boolean =
        PermissionsConstant.PERMISSIONS_EXTERNAL_WRITE.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
}
