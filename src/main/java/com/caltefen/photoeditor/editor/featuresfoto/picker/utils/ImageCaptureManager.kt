package com.caltefen.photoeditor.editor.featuresfoto.picker.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The camera path: a capture intent that writes a new JPEG in the app's pictures folder (a file://
 * Uri: PhotoApp lets such Uris out), and the scan that adds the photo to the gallery.
 */
class ImageCaptureManager(private val context: Context) {
    var currentPhotoPath: String? = null
        private set

    @Throws(IOException::class)
    fun dispatchTakePictureIntent(): Intent {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: throw IOException("No pictures folder")
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Can't create $dir")
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val photo = File.createTempFile("JPEG_${stamp}_", ".jpg", dir)
        currentPhotoPath = photo.absolutePath
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo))
    }

    @Suppress("DEPRECATION")
    fun galleryAddPic() {
        val path = currentPhotoPath ?: return
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
    }
}
