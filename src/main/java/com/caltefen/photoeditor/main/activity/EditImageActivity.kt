package com.caltefen.photoeditor.main.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.ads.control.AdmobHelp
import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.editor.featuresfoto.EditorListener
import com.caltefen.photoeditor.editor.featuresfoto.magic.MagicDialog
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPicker
import com.caltefen.photoeditor.editor.featuresfoto.selfie.SelfieDialog
import com.caltefen.photoeditor.main.BaseActivity
import com.caltefen.photoeditor.main.adapter.EditingToolsAdapter
import com.caltefen.photoeditor.main.adapter.ToolType
import com.caltefen.photoeditor.main.fragment.UnlockDialogFragment
import com.caltefen.photoeditor.main.fragment.UnlockListener
import com.caltefen.photoeditor.view.PhotoEditorView
import com.caltefen.photoeditor_core.PhotoEditorActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * The editor host: shows the picked photo (extra SELECTED_PHOTOS, a path or a list of paths of
 * which the first is edited), upright, above the tool strip. Magic and Selfie open their dialogs
 * here; filter, sticker, text, crop and adjust hand the photo to the engine's PhotoEditorActivity.
 * Every saved result replaces the photo shown. A turn of the phone keeps the activity and its
 * edits (manifest configChanges).
 */
class EditImageActivity : BaseActivity(), EditingToolsAdapter.OnItemSelected, EditorListener,
    MagicDialog.OnBeautySave, SelfieDialog.OnBeautySave, UnlockListener {

    private lateinit var photoEditorView: PhotoEditorView
    private var magicDialog: MagicDialog? = null
    private var selfieDialog: SelfieDialog? = null
    private var lockedMode: ToolType? = null

    private val prefs by lazy { getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE) }
    private val isPremium: Boolean get() = prefs.getBoolean("pe_lifetime", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        photoEditorView = findViewById(R.id.photoEditorView)
        val path = intent.getStringExtra(SELECTED_PHOTOS)
            ?: intent.getStringArrayListExtra(SELECTED_PHOTOS)?.firstOrNull()
        photoEditorView.setImageSource(path?.let { decode(it) })
        findViewById<RecyclerView>(R.id.rvTools).adapter =
            EditingToolsAdapter(this, this, prefs.getString("main_toolbar", null))
    }

    override fun onToolSelected(toolType: ToolType) {
        val photo = photoEditorView.currentBitmap ?: return
        when (toolType) {
            ToolType.MAGIC -> magicDialog = MagicDialog.show(this, photo, this, isPremium, this)
            ToolType.SELFIE -> selfieDialog = SelfieDialog.show(this, photo, this, isPremium, this)
            ToolType.FILTER, ToolType.STICKER, ToolType.TEXT, ToolType.CROP, ToolType.ADJUST ->
                openEngineEditor(photo)
            else -> {}
        }
    }

    private fun openEngineEditor(photo: Bitmap) {
        val source = File(cacheDir, "edit_source.jpg")
        FileOutputStream(source).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val intent = Intent(this, PhotoEditorActivity::class.java)
        intent.putExtra("key_source", source.absolutePath)
        intent.putExtra("resclassname", getString(R.string.photo_res_factory))
        intent.putExtra("adId", getString(R.string.admob_id))
        startActivityForResult(intent, REQUEST_ENGINE_EDITOR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            // A file path below SDK 29, the saved picture's content Uri from 29 on.
            REQUEST_ENGINE_EDITOR -> data.getStringExtra("result_path_image_full")?.let { path ->
                decode(path)?.let { photoEditorView.setImageSource(it) }
            }
            // A picture picked from the Magic background list becomes the new background.
            PhotoPicker.REQUEST_CODE -> data.getStringExtra(PhotoPicker.KEY_SELECTED_PHOTOS)?.let { path ->
                decode(path)?.let { magicDialog?.showBackground(it) }
            }
        }
    }

    override fun onBeautySave(resultBitmap: Bitmap) {
        photoEditorView.setImageSource(resultBitmap)
    }

    /** The dialogs log their own analytics events; nothing else follows a feature choice here. */
    override fun features(feature: String, isApply: Boolean) {}

    override fun unlockFeature(event: String, icon: Int, title: String, currentMode: ToolType?) {
        lockedMode = currentMode
        UnlockDialogFragment.show(supportFragmentManager, icon, title, this)
    }

    /** A watched rewarded ad unlocks one save of the locked feature. */
    override fun showAds() {
        val rewardedAd = AdmobHelp.getInstance()?.rewardedAd
        if (rewardedAd == null) {
            AdmobHelp.getInstance()?.loadRewardedAd(this)
            return
        }
        rewardedAd.show(this) {
            when (lockedMode) {
                ToolType.MAGIC -> magicDialog?.imgSave()
                ToolType.SELFIE -> selfieDialog?.imgSave()
                else -> {}
            }
        }
    }

    override fun dismissRewarded() {
        lockedMode = null
    }

    /**
     * Reads the photo at a file path, or at a content: Uri (the engine's saved result from SDK 29
     * on, in MediaStore), at most MAX_SIDE pixels on its longer side and turned upright as its EXIF
     * orientation says.
     */
    private fun decode(source: String): Bitmap? = try {
        val open: () -> InputStream = if (source.startsWith("content:")) {
            { contentResolver.openInputStream(Uri.parse(source)) ?: throw FileNotFoundException(source) }
        } else {
            { FileInputStream(source) }
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = open().use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        val exif = open().use { ExifInterface(it) }
        if (bitmap == null || exif.rotationDegrees == 0 && !exif.isFlipped) {
            bitmap
        } else {
            val matrix = Matrix()
            matrix.postRotate(exif.rotationDegrees.toFloat())
            if (exif.isFlipped) matrix.preScale(-1f, 1f)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    } catch (e: IOException) {
        null
    }

    companion object {
        const val SELECTED_PHOTOS = "SELECTED_PHOTOS"
        const val REQUEST_ENGINE_EDITOR = 432
        private const val MAX_SIDE = 1600
    }
}
