/*
 * Builds a two-level mask by running a TensorFlow Lite model on a 513x513, normalized copy of the
 * input. Each output pixel is opaque black or fully transparent, depending on the model's value at
 * the matching cell. The output has the input's size. The model is loaded, run and closed within
 * each call to process. Only the bitmap argument is used, and the fields are overwritten on every
 * call.
 */
package com.caltefen.photoeditor.imagesegmentation.segmentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log

import com.caltefen.photoeditor.imagesegmentation.BaseImageSegmentation
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapParams
import com.caltefen.photoeditor.imagesegmentation.utils.SegmentationType

import java.io.IOException
import java.nio.MappedByteBuffer

import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.common.ops.NormalizeOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class BackgroundSegmentationProcessor(
    val context: Context
) : BaseImageSegmentation() {
    private var outBitmap: Bitmap? = null
    private var inputBitmap: Bitmap? = null
    private var tImage: TensorImage? = null
    private var probabilityBuffer: TensorBuffer? = null
    private var interpreter: Interpreter? = null

    override fun process(
        bitmap: Bitmap,
        size: Int,
        selectedFunc: SegmentationType,
        lab: DoubleArray,
        params: BitmapParams,
        alpha: Float?
    ): Bitmap {
        val imgWidth = bitmap.width
        val imgHeight = bitmap.height

        inputBitmap = Bitmap.createScaledBitmap(bitmap, 513, 513, true)
        outBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888)

        tImage = TensorImage(DataType.FLOAT32)

        // NormalizeOp(127.5, 127.5) maps each channel v to (v - 127.5) / 127.5, so 0..255 becomes
        // -1..1; for example, 255 gives 1.0.
        val imageProcessor = ImageProcessor.Builder()
            .add(NormalizeOp(127.5f, 127.5f))
            .build()

        tImage?.load(inputBitmap!!)
        tImage = imageProcessor.process(tImage!!)

        // Holds one float per model cell, read back row-major as y * 513 + x.
        probabilityBuffer = TensorBuffer.createFixedSize(
            intArrayOf(1, 513, 513, 1),
            DataType.FLOAT32
        )


        val tfliteModel: MappedByteBuffer
        try {
            tfliteModel = FileUtil.loadMappedFile(context, "dlv3-512q.tflite")
            interpreter = Interpreter(tfliteModel)
        } catch (e: IOException) {
            Log.e("tfliteSupport", "Error reading model", e)
        }

        // Running inference
        if (null != interpreter) {
            interpreter!!.setNumThreads(1)
            interpreter?.run(tImage?.buffer, probabilityBuffer?.buffer)
        }

        // Closing here means the model file is mapped again on the next call.
        interpreter?.close()

        for (x in 0 until imgWidth) {
            for (y in 0 until imgHeight) {
                // Divides by the scale factor to map an output pixel to a model cell; with a width
                // of 1026, x = 1025 gives 1025 / 2.0 = 512.5, truncated to 512, so the index stays
                // within 0..512.
                val modelCoordX = (x / (imgWidth / 513f)).toInt()
                val modelCoordY = (y / (imgHeight / 513f)).toInt()

                // Only a value strictly above zero counts as foreground; zero and negative values
                // give a transparent pixel.
                if (probabilityBuffer?.getFloatValue(
                        (modelCoordY * 513) + modelCoordX
                    )!! > 0
                ) {
                    outBitmap?.setPixel(x, y, Color.argb(255, 0, 0, 0))
                } else {
                    outBitmap?.setPixel(x, y, Color.argb(0, 0, 0, 0))
                }
            }
        }

        return outBitmap!!
    }

    override fun getMaskByte(type: SegmentationType): ByteArray? {
        TODO("Not yet implemented")
    }
}
