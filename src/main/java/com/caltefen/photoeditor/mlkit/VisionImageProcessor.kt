package com.caltefen.photoeditor.mlkit

import android.graphics.Bitmap

/** An interface to process the images with different ML Kit detectors and custom image models.  */
interface VisionImageProcessor {

    /** Processes a bitmap image.  */
    fun processBitmap(bitmap: Bitmap?)

    /**
     * Every position is returned as a pair of Ints, including the width-and-height entry; a half
     * is null where the detector found no such landmark.
     */
    fun getPositions(pos: TypePosition): Pair<Int?, Int?>
    /** Stops the underlying machine learning model and release resources.  */
    fun stop()
}
