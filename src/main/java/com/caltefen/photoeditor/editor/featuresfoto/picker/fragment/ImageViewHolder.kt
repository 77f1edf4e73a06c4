/*
 * Keeps a picker cell's views and, when its image is tapped, passes the Image stored as the root
 * view's tag to onClick; a missing or non-Image tag makes the tap do nothing.
 */
package com.caltefen.photoeditor.editor.featuresfoto.picker.fragment

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.editor.featuresfoto.picker.Image

internal class ImageViewHolder(
    view: View,
    onClick: (Image) -> Unit
) : RecyclerView.ViewHolder(view) {
    val rootView: View = view
    val imageView: ImageView = view.findViewById(R.id.image)

    init {
        imageView.setOnClickListener {
            (rootView.tag as? Image)?.let(onClick)
        }
    }
}
