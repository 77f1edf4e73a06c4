/*
 * Sets the contract for segmenters: process builds a Bitmap from an input bitmap, a
 * SegmentationType and size, color and region arguments, and getMaskByte returns bytes for a type,
 * or null.
 */
package com.caltefen.photoeditor.imagesegmentation

import android.graphics.Bitmap

import com.caltefen.photoeditor.imagesegmentation.utils.BitmapParams
import com.caltefen.photoeditor.imagesegmentation.utils.SegmentationType

abstract class BaseImageSegmentation {

    abstract fun process(
        bitmap: Bitmap,
        size: Int,
        selectedFunc: SegmentationType,
        lab: DoubleArray,
        params: BitmapParams,
        alpha: Float? = null
    ): Bitmap

    abstract fun getMaskByte(
        type: SegmentationType
    ): ByteArray?

}
