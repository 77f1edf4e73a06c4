/*
 * Builds the shared static background list in three steps. First come bitmaps decoded from the
 * frames folder under the external files directory, named by the comma-separated BG_IDS preference
 * and counted in pushContentSize. Next come all bitmaps in the background asset folder, and
 * finally a second decoding of the first asset is inserted at index 0 for the gallery tile. Each
 * construction resets both companion fields.
 */
package com.caltefen.photoeditor.editor.featuresfoto.magic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.caltefen.photoeditor.R

import java.io.IOException

class BackgroundItems(context: Context) {
    companion object {
        var backgroundItems: ArrayList<Bitmap> = ArrayList()
        var pushContentSize: Int = 0
    }

    init {
        val prefs = context.getSharedPreferences(context.getString(R.string.app_name),
            Context.MODE_PRIVATE)

        val bgIDs  = prefs.getString("BG_IDS", "")

        val bgIdsList : List<String>?
        bgIdsList = bgIDs?.split(',')

        val bgPath = context.getExternalFilesDir(null)?.absolutePath + "/frames/"

        backgroundItems.clear()
        pushContentSize = 0
        if (bgIdsList != null) {
            for (itemName in bgIdsList) {

                // An empty BG_IDS splits into a single empty name, which is skipped here.
                if (itemName.isNullOrEmpty()) continue

                val fullPath = bgPath + itemName
                backgroundItems.add(BitmapFactory.decodeFile(fullPath))
                pushContentSize++
            }
        }

        val assetManager = context.assets
        try {
            val fileList = assetManager.list("background")
            for (i in fileList!!.indices) {
                val inputStream = assetManager.open("background/" + fileList[i])
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                backgroundItems.add(bitmap)
            }

            // Placeholder item for the "add from gallery" tile at position 0
            val inputStream = assetManager.open("background/" + fileList[0])
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            // Inserting at 0 shifts the saved items to positions 1 through pushContentSize.
            backgroundItems.add(0, bitmap)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
