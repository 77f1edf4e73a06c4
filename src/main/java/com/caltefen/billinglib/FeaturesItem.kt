/*
 * Decodes every image in the features asset folder into a shared static bitmap list and loads the
 * feature title array; building an instance refills these companion fields, which callers then
 * read directly.
 */
package com.caltefen.billinglib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

class FeaturesItem(context: Context) {
    companion object {
        var featureItems: ArrayList<Bitmap> = ArrayList()
        var featureTitle: Array<String>? = null
    }

    init {
        // Cleared first so that building another instance does not append the same bitmaps a
        // second time.
        featureItems.clear()

        val assetManager = context.assets
        try {
            val fileList = assetManager.list("features")
            for (i in fileList!!.indices) {
                val bitmap = assetManager.open("features/" + fileList[i]).use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
                featureItems.add(bitmap)
            }
            featureTitle = context.resources.getStringArray(R.array.features_title)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
