/*
 * Queries MediaStore for each image's id and file path into `images`, which is loaded once and
 * then read by the grid adapter by position. Each cell's tap goes to onImageClick, which edits the
 * `selected` path list; onBindViewHolder reads that list to draw highlights and handOn reads it to
 * build the result. handOn packs the paths, then either returns them to the caller or starts the
 * editor, and finishes the picker.
 */
package com.caltefen.photoeditor.editor.featuresfoto.picker

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.editor.featuresfoto.picker.fragment.ImageViewHolder
import com.caltefen.photoeditor.main.activity.EditImageActivity

/**
 * The device's photos, newest first, in a grid. A tap picks a photo, up to the photo count; with a
 * count of one the tap hands it on at once, otherwise Done does. The photo goes to the editor under
 * SELECTED_PHOTOS as a path (several photos as a list of paths).
 */
class PhotoPickerActivity : AppCompatActivity() {
    /**
     * Paths, not Image objects, in tap order; a path's presence here is what marks its cell as
     * selected.
     */
    private val selected = ArrayList<String>()
    private var maxCount = 1
    private var images: List<Image> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_picker)
        // Without the extra the picker takes one photo and hands it on at the first tap.
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1)
        // Loaded synchronously in onCreate before the adapter is attached, so getItemCount sees
        // the full list from the start.
        images = loadImages()
        findViewById<View>(R.id.picker_empty).visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.picker_grid).adapter = ImagesAdapter()
        val done = findViewById<View>(R.id.picker_done)
        // Shown only when several photos may be picked; with an empty selection its tap does
        // nothing.
        done.visibility = if (maxCount > 1) View.VISIBLE else View.GONE
        done.setOnClickListener { if (selected.isNotEmpty()) handOn() }
    }

    private fun loadImages(): List<Image> {
        val list = ArrayList<Image>()
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        // A null cursor leaves the list empty, which onCreate shows through the empty view.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (cursor.moveToNext()) {
                list.add(Image(cursor.getLong(id), cursor.getString(data)))
            }
        }
        return list
    }

    private fun onImageClick(image: Image) {
        // remove doubles as the test: true means the path was already chosen and this tap
        // deselects it, skipping the limit check. With a count of 3 and three paths chosen,
        // tapping a chosen one drops to two, while tapping a fourth shows the limit toast.
        if (!selected.remove(image.path)) {
            if (selected.size >= maxCount) {
                Toast.makeText(this, getString(R.string.picker_limit, maxCount), Toast.LENGTH_SHORT).show()
                return
            }
            selected.add(image.path)
            if (maxCount == 1) {
                handOn()
                return
            }
        }
        // Rebinds every cell so each highlight matches `selected` again.
        findViewById<RecyclerView>(R.id.picker_grid).adapter?.notifyDataSetChanged()
    }

    private fun handOn() {
        val photos = Intent()
        // One photo goes as a String extra and several as a string list, both under the same key,
        // so a reader must check which type it got.
        if (selected.size == 1) {
            photos.putExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected[0])
        } else {
            photos.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected)
        }
        // With the flag set, the paths go back to the caller through setResult; without it, the
        // same intent, retargeted at the editor, starts it.
        if (intent.getBooleanExtra(PhotoPicker.EXTRA_FORWARD_EDITOR, false)) {
            setResult(RESULT_OK, photos)
        } else {
            startActivity(photos.setClass(this, EditImageActivity::class.java))
        }
        finish()
    }

    private inner class ImagesAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        override fun getItemCount() = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.picker_item_image, parent, false)
        ) { onImageClick(it) }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val image = images[position]
            // The row's Image is kept on the root view's tag, replaced on each rebind of a reused
            // holder.
            holder.rootView.tag = image
            holder.rootView.isSelected = selected.contains(image.path)
            Glide.with(holder.imageView).load(image.path).centerCrop().into(holder.imageView)
        }
    }
}
