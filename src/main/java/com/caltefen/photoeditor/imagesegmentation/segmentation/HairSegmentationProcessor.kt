/*
 * Runs TensorFlow Lite segmentation on a cropped region of a photo and recolors the matching
 * pixels of that photo in place. process scales the crop to a square and runs either a 19-channel
 * model or a 2-channel 224x224 hair model once, keeping the output buffer for later calls.
 * loopSegment then walks every crop pixel, and segment maps each one to a model cell, turns its
 * probability into a weight and applies an effect: a LAB blend toward a target color, brightening,
 * teeth whitening or brow darkening. Later calls skip inference and read source colors from
 * origBitmap, while getMaskByte turns the same buffer into a 512x512 byte mask.
 */
package com.caltefen.photoeditor.imagesegmentation.segmentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.core.graphics.ColorUtils
import com.caltefen.photoeditor.imagesegmentation.BaseImageSegmentation
import com.caltefen.photoeditor.imagesegmentation.utils.BitmapParams
import com.caltefen.photoeditor.imagesegmentation.utils.SegmentationType
import com.caltefen.photoeditor.imagesegmentation.utils.cropRectangle
import java.io.IOException
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class HairSegmentationProcessor(val context: Context) :
    BaseImageSegmentation() {

    /**
     * Created fresh for each inference and closed right after its run, so no model stays open
     * between calls.
     */
    private var interpreter: Interpreter? = null
    /**
     * Channel-major output of the main model, at index channel*size*size + row*size + column; once
     * set, later non-hair calls skip inference.
     */
    private var probabilityBuffer: TensorBuffer? = null
    /**
     * Hair model output, two 224x224 channels, of which segment reads channel 1.
     */
    private var probabilityBufferH: TensorBuffer? = null
    /**
     * Set by both branches; on cached calls it is passed as maskBitmap, so colors are read from it
     * instead of the bitmap being edited.
     */
    private var origBitmap: Bitmap? = null
    /**
     * The scaled crop given to the main model; calcAvgs samples it at model coordinates, and only
     * the non-hair branch sets it because the hair branch uses a local of the same name.
     */
    private var inputBitmap: Bitmap? = null
    var origX = 0
    var origY = 0
    /**
     * Crop size, refreshed on every process call; loopSegment iterates over it and segment divides
     * by it to map crop pixels onto the model grid.
     */
    var cropX = 0
    var cropY = 0
    /**
     * RGB averages filled lazily by calcAvgs and reset to null after each inference so they follow
     * the newest buffer.
     */
    var avgMouth: IntArray? = null
    var avgSkin: IntArray? = null
    /**
     * Row-major 512x512 mask at index x + 512*y, overwritten in place by getMaskByte.
     */
    var maskFace = ByteArray(512 * 512)

    override fun process(
        bitmap: Bitmap,
        size: Int,
        selectedFunc: SegmentationType,
        lab: DoubleArray,
        params: BitmapParams,
        alpha: Float?
    ): Bitmap {
        origX = bitmap.width
        origY = bitmap.height
        cropX = params.width
        cropY = params.height
        val croppedBitmap = bitmap.cropRectangle(params.posX, params.posY, params.width, params.height)

        // Hair has its own model and buffer, so each path keeps its own cache check.
        if (selectedFunc != SegmentationType.HAIR) {
            if (probabilityBuffer == null || origBitmap == null) {
                origBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                inputBitmap =
                    Bitmap.createScaledBitmap(croppedBitmap!!, size, size, true)
                // Input is laid out as [batch][channel][row][column]; each channel value is (v -
                // 127) / 128, so 0 becomes about -0.99 and 255 becomes 1.0.
                val inputVal = Array(1) { Array(3) { Array(size) { FloatArray(size) } } }
                for (x in 0 until size) {
                    for (y in 0 until size) {
                        val pixel = inputBitmap!!.getPixel(x, y)
                        inputVal[0][0][y][x] = (Color.red(pixel) - 127.0f) / 128.0f
                        inputVal[0][1][y][x] = (Color.green(pixel) - 127.0f) / 128.0f
                        inputVal[0][2][y][x] = (Color.blue(pixel) - 127.0f) / 128.0f
                    }
                }
                // 19 channels of size x size floats; segment and calcAvgs index into it assuming
                // this layout.
                probabilityBuffer = TensorBuffer.createFixedSize(
                    intArrayOf(1, 19, size, size),
                    DataType.FLOAT32
                )
                try {
                    // A load failure is only logged, and the check below then decides whether
                    // inference runs.
                    val tfliteModel = FileUtil.loadMappedFile(context, "my_model_q.tflite")
                    interpreter = Interpreter(tfliteModel)
                } catch (ex: IOException) {
                    Log.e("tfliteSupport", "Error reading model", ex)
                }
                if (interpreter != null && probabilityBuffer != null) {
                    Log.e("tfliteSupport", "model ok")
                    interpreter?.setNumThreads(1)
                    // Results are written into the buffer's backing storage; the interpreter is
                    // closed at once, so the next fresh inference loads the model again.
                    interpreter?.run(inputVal, probabilityBuffer?.buffer)
                    interpreter?.close()
                    Log.e("tfliteSupport", "forward completed")
                    // Clearing the averages makes darkBrow recompute the skin color from the new
                    // output.
                    avgMouth = null
                    avgSkin = null

                    // No maskBitmap is passed, so on this first run colors come from the bitmap
                    // itself.
                    loopSegment(
                        size,
                        bitmap,
                        lab,
                        selectedFunc,
                        posX = params.posX,
                        posY = params.posY,
                        alpha = alpha
                    )
                }
            } else {
                // Cached path: the model is not rerun and source colors come from origBitmap.
                loopSegment(
                    size,
                    bitmap,
                    lab,
                    selectedFunc,
                    origBitmap!!,
                    params.posX,
                    params.posY,
                    alpha
                )
            }
        } else {
            if (probabilityBufferH == null || origBitmap == null) {
                origBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                val inputBitmap =
                    Bitmap.createScaledBitmap(croppedBitmap!!, 224, 224, true)
                // Hair input is scaled to 0..1 by dividing by 255, so 255 becomes 1.0.
                val inputVal = Array(1) { Array(3) { Array(224) { FloatArray(224) } } }
                for (x in 0 until 224) {
                    for (y in 0 until 224) {
                        val pixel = inputBitmap!!.getPixel(x, y)
                        inputVal[0][0][y][x] = (Color.red(pixel) - 0.0f) / 255.0f
                        inputVal[0][1][y][x] = (Color.green(pixel) - 0.0f) / 255.0f
                        inputVal[0][2][y][x] = (Color.blue(pixel) - 0.0f) / 255.0f
                    }
                }
                probabilityBufferH = TensorBuffer.createFixedSize(
                    intArrayOf(1, 2, 224, 224),
                    DataType.FLOAT32
                )
                try {
                    val tfliteModel = FileUtil.loadMappedFile(context, "h5.tflite")
                    interpreter = Interpreter(tfliteModel)
                } catch (ex: IOException) {
                    Log.e("tfliteSupport", "Error reading model", ex)
                }
                if (interpreter != null && probabilityBufferH != null) {
                    Log.e("tfliteSupport", "hair model ok")
                    interpreter?.setNumThreads(1)
                    interpreter?.run(inputVal, probabilityBufferH?.buffer)
                    interpreter?.close()
                    Log.e("tfliteSupport", "hair forward completed")
                    avgMouth = null
                    avgSkin = null
                    loopSegment(
                        size,
                        bitmap,
                        lab,
                        selectedFunc,
                        posX = params.posX,
                        posY = params.posY,
                        alpha = alpha
                    )
                }
            } else {
                loopSegment(
                    size,
                    bitmap,
                    lab,
                    selectedFunc,
                    origBitmap!!,
                    params.posX,
                    params.posY,
                    alpha
                )
            }
        }
        // The same object that was passed in, edited in place.
        return bitmap
    }


    private fun loopSegment(
        maximumSize: Int,
        inputBitmap: Bitmap,
        color: DoubleArray,
        type: SegmentationType,
        maskBitmap: Bitmap? = null,
        posX: Int,
        posY: Int,
        alpha: Float?
    ) {

        // FACE_SKIN changes no pixels here; its mask is produced through getMaskByte.
        if (type == SegmentationType.FACE_SKIN) return
        // One segment call per crop pixel, cropX*cropY in all, with the buffer chosen by type.
        for (x in 0 until cropX)
            for (y in 0 until cropY)
                if (type == SegmentationType.HAIR)
                    segment(
                        probabilityBufferH!!,
                        maximumSize,
                        x,
                        y,
                        inputBitmap,
                        color,
                        type,
                        maskBitmap,
                        posX,
                        posY,
                        alpha
                    )
                else
                    segment(
                        probabilityBuffer!!,
                        maximumSize,
                        x,
                        y,
                        inputBitmap,
                        color,
                        type,
                        maskBitmap,
                        posX,
                        posY,
                        alpha
                    )
    }


    private fun segment(
        probabilityBuffer: TensorBuffer,
        maximumSize: Int,
        x: Int,
        y: Int,
        inputBitmap: Bitmap,
        color: DoubleArray,
        type: SegmentationType,
        maskBitmap: Bitmap?,
        posX: Int,
        posY: Int,
        masterAlpha: Float?
    ) {
        val margin = type.margin

        var alphaS = if (type == SegmentationType.HAIR) {
            // Maps the crop pixel onto the 224 grid, e.g. cropX 448 and x 100 give 100 / 2 = 50.
            val num3 = (x / (cropX / 224.0f)).toInt()
            val num4 = (y / (cropY / 224.0f)).toInt()
            // hair probabilities are read from the second 224x224 channel
            val w = probabilityBuffer.getFloatValue(224 * 224 + num4 * 224 + num3)
            if (w >= margin) 255 else 0
        } else {
            // Maps onto a fixed 512 grid, e.g. cropX 1024 and x 300 give 150, while the index
            // below strides by maximumSize.
            val num1 = (x / (cropX / 512.0f)).toInt()
            val num2 = (y / (cropY / 512.0f)).toInt()
            val w = probabilityBuffer.getFloatValue(maximumSize * maximumSize * type.firstNum + num2 * maximumSize + num1)
            // Soft ramp: with margin 0.5, w 0.4 gives (0.4 - 0.25) / 0.5 * 255 = 76; the ramp
            // rises toward 127 just below margin, then jumps to 255 at margin.
            if (w >= margin) 255
            else if (!(w > margin / 2 && w < margin)) 0
            else ((w - margin / 2) / margin * 255f).toInt()
        }
        // Only weighted pixels change; crop coordinates are shifted by posX and posY into the full
        // bitmap.
        if (alphaS > 0) {
            val posX1 = posX + x
            val posY1 = posY + y
            val color1 =
                if (maskBitmap != null) maskBitmap.getPixel(posX1, posY1) else inputBitmap.getPixel(
                    posX1,
                    posY1
                )
            val alpha1 = alphaS.toDouble()
            // EYES uses the weight only as a gate and brightens by masterAlpha as a brightness
            // amount.
            if (type == SegmentationType.EYES) {
                inputBitmap.setPixel(posX1, posY1, setBrightness(masterAlpha!!.toDouble(), color1))
            } else if (type == SegmentationType.TEETH) {
                inputBitmap.setPixel(
                    posX1,
                    posY1,
                    whiteTeeth(color1, (alpha1 * masterAlpha!!) / 255)
                )
            } else if (type == SegmentationType.BROWS) {
                inputBitmap.setPixel(
                    posX1,
                    posY1,
                    darkBrow(color1, color, (alpha1 * masterAlpha!!) / 255)
                )
            } else {
                // alphaS is scaled by masterAlpha here, and the blend weight is that value over
                // 255. For example, alphaS 255 and masterAlpha 0.5 give 127, and then 127 / 255 ≈ 0.5.
                alphaS = (alphaS * masterAlpha!!).toInt()
                val num = doubleArrayOf(0.0, 0.0, 0.0)
                ColorUtils.RGBToLAB(Color.red(color1), Color.green(color1), Color.blue(color1), num)
                val c = alphaBlend(num, color, alphaS.toDouble() / 255)
                inputBitmap.setPixel(posX1, posY1, ColorUtils.LABToColor(c[0], c[1], c[2]))
            }
        }
        // A secondNum of -1 means the type uses one channel; otherwise the second channel gets the
        // same ramp and a second pass, where TEETH falls through to the LAB blend.
        if (type.secondNum != -1) {
            alphaS = run {
                val num3 = (x / (cropX / 512.0f)).toInt()
                val num4 = (y / (cropY / 512.0f)).toInt()
                val w = probabilityBuffer.getFloatValue(maximumSize * maximumSize * type.secondNum + num4 * maximumSize + num3)
                if (w >= margin) 255
                else if (!(w > margin / 2 && w < margin)) 0
                else ((w - margin / 2) / margin * 255f).toInt()
            }
            if (alphaS > 0) {
                // With no maskBitmap, this reads the pixel the first pass may have just written.
                val color2 =
                    if (maskBitmap != null) maskBitmap.getPixel(x + posX, y + posY) else inputBitmap.getPixel(
                        x + posX,
                        y + posY
                    )
                val alpha1 = alphaS.toDouble()
                if (type == SegmentationType.EYES) {
                    inputBitmap.setPixel(
                        x + posX,
                        y + posY,
                        setBrightness(masterAlpha!!.toDouble(), color2)
                    )
                } else if (type == SegmentationType.BROWS) {
                    inputBitmap.setPixel(
                        x + posX,
                        y + posY,
                        darkBrow(color2, color, (alpha1 * masterAlpha!!) / 255)
                    )
                } else {
                    val num = doubleArrayOf(0.0, 0.0, 0.0)
                    ColorUtils.RGBToLAB(
                        Color.red(color2),
                        Color.green(color2),
                        Color.blue(color2),
                        num
                    )
                    val alpha2 = masterAlpha!!.toDouble()
                    // masterAlpha scales the weight as a double here, whereas the first pass
                    // truncates alphaS to Int.
                    val c = alphaBlend(num, color, (alphaS.toDouble() * alpha2) / 255)
                    inputBitmap.setPixel(x + posX, y + posY, ColorUtils.LABToColor(c[0], c[1], c[2]))
                }
            }
        }
    }


    /**
     * The factor is ((brightness + 100) / 100)^2, e.g. 20 gives 1.44, so red 200 becomes 288 and
     * is clamped to 255; -100 gives 0 and turns the pixel black.
     */
    private fun setBrightness(brightness: Double, color: Int): Int {
        val alpha = Math.pow((brightness + 100.0) / 100.0, 2.0)
        val alphaChannel = Color.alpha(color)
        var red = (Color.red(color) * alpha).toInt()
        if (red < 0) red = 0 else if (red > 255) red = 255
        var green = (Color.green(color) * alpha).toInt()
        if (green < 0) green = 0 else if (green > 255) green = 255
        var blue = (Color.blue(color) * alpha).toInt()
        if (blue < 0) blue = 0 else if (blue > 255) blue = 255
        return Color.argb(alphaChannel, red, green, blue)
    }

    /**
     * Uses the same squared factor as setBrightness to stretch green and blue around mid-gray: ((c
     * / 255 - 0.5) * factor + 0.5) * 255, clamped to 0..255; contrast 0 leaves them as they were.
     */
    private fun setContract(contrast: Double, color: Int): Int {
        val alpha = Math.pow((contrast + 100.0) / 100.0, 2.0)
        val alphaChannel = Color.alpha(color)
        val red = Color.red(color)
        var green =
            (((Color.green(color).toDouble() / 255.0 - 0.5) * alpha + 0.5) * 255.0).toInt()
        if (green < 0) green = 0 else if (green > 255) green = 255
        var blue =
            (((Color.blue(color).toDouble() / 255.0 - 0.5) * alpha + 0.5) * 255.0).toInt()
        if (blue < 0) blue = 0 else if (blue > 255) blue = 255
        return Color.argb(alphaChannel, red, green, blue)
    }

    private fun blend_multiply(a: Double, b: Double, f: Double): Double {
        return f * a * b
    }


    private fun blend_screen(a: Double, b: Double, f: Double): Double {
        return 1.0 - f * (1.0 - a) * (1.0 - b)
    }

    /**
     * Overlay on 0..1 values: below 0.5 it gives 2ab, otherwise 1 - 2(1 - a)(1 - b), e.g. (0.4,
     * 0.8) gives 0.64 and (0.6, 0.8) gives 0.84.
     */
    private fun blend_overlay(a: Double, b: Double): Double {
        if (a < 0.5) {
            return blend_multiply(a, b, 2.0)
        }
        return blend_screen(a, b, 2.0)
    }

    /**
     * Pulls a pixel toward LAB white (100, 0, 0), but only when red minus green lies strictly
     * between 0 and 60 and lightness is above 25; otherwise the weight stays 0 and the pixel only
     * goes through a LAB round trip.
     */
    private fun whiteTeeth(src: Int, alphaS: Double): Int {
        val num1 = doubleArrayOf(0.0, 0.0, 0.0)
        ColorUtils.RGBToLAB(Color.red(src), Color.green(src), Color.blue(src), num1)
        val num2 = doubleArrayOf(100.0, 0.0, 0.0)
        val num3 = Color.red(src) - Color.green(src)
        var alphaS1 = 0.0
        // The weight shrinks as red exceeds green, e.g. a difference of 15 with alphaS 0.8 gives
        // 0.75 * 0.8 = 0.6.
        if ((num3 > 0) && (num3 < 60) && (num1[0] > 25)) alphaS1 = (1 - (num3) / 60.0) * alphaS

        // Overlay against b = 1.0 doubles lightness below 50 and gives 100 at or above it, then
        // the result is mixed by the weight.
        num1[0] = blend_overlay(num1[0] / 100.0, num2[0] / 100.0) * 100.0 * alphaS1 + num1[0] * (1 - alphaS1)
        num1[1] = num2[1] * alphaS1 + num1[1] * (1 - alphaS1)
        num1[2] = num2[2] * alphaS1 + num1[2] * (1 - alphaS1)
        return ColorUtils.LABToColor(num1[0], num1[1], num1[2])
    }


    /**
     * Averages the RGB of inputBitmap pixels whose probability in the skin or mouth channel
     * exceeds 0.5, assuming a 512x512 buffer.
     */
    private fun calcAvgs(){
        var rM = 0
        var gM = 0
        var bM = 0
        var rS = 0
        var gS = 0
        var bS = 0
        var nSkin = 0
        var nMouth = 0
        // The ranges stop at 510, so the last row and column are not sampled.
        for (x in 0 until 511)
            for (y in 0 until 511) {
                // 2621440 / 10 = 262144 = 512 * 512, so this reads channel 1; the mouth read at
                // 2621440 = 10 * 512 * 512 reads channel 10.
                val wSkin = probabilityBuffer?.getFloatValue(x + 512 * y + 2621440 / 10) ?: 0.0f
                val wMouth =
                    probabilityBuffer?.getFloatValue(x + 512 * y + 2621440) ?: 0.0f
                if (wSkin > 0.5f) {
                    val mskPixel = inputBitmap?.getPixel(x, y) ?: 0
                    rS += Color.red(mskPixel)
                    gS += Color.green(mskPixel)
                    bS += Color.blue(mskPixel)
                    nSkin += 1
                }
                if (wMouth > 0.5f) {
                    val mskPixel = inputBitmap?.getPixel(x, y) ?: 0
                    rM += Color.red(mskPixel)
                    gM += Color.green(mskPixel)
                    bM += Color.blue(mskPixel)
                    nMouth += 1
                }
            }

        // 100,100,100 is kept for any group with no pixel over 0.5; the averages use integer
        // division.
        avgMouth = intArrayOf(100,100,100)
        avgSkin = intArrayOf(100,100,100)
        if (nMouth > 0) {
            avgMouth!![0] = rM / nMouth
            avgMouth!![1] = gM / nMouth
            avgMouth!![2] = bM / nMouth
        }
        if (nSkin > 0) {
            avgSkin!![0] = rS / nSkin
            avgSkin!![1] = gS / nSkin
            avgSkin!![2] = bS / nSkin
        }

        Log.e("tfliteSupport", "avgSkin:" + avgSkin!![0] + " " + avgSkin!![1] + " " + avgSkin!![2])
        Log.e("tfliteSupport", "avgMouth:" + avgMouth!![0] + " " + avgMouth!![1] + " " + avgMouth!![2])
    }

    /**
     * Darkens a brow pixel toward the target LAB color, weighted by how far it is from the average
     * skin color, so skin-like pixels change little.
     */
    private fun darkBrow(src: Int, dst: DoubleArray, alphaS: Double): Int {
        if (avgSkin == null) calcAvgs()
        val num = doubleArrayOf(0.0, 0.0, 0.0)
        ColorUtils.RGBToLAB(avgSkin!![0],avgSkin!![1],avgSkin!![2], num)
        val num1 = doubleArrayOf(0.0, 0.0, 0.0)
        ColorUtils.RGBToLAB(Color.red(src), Color.green(src), Color.blue(src), num1)

        // The LAB distance is divided by 30 and capped at 1, e.g. a distance of 15 gives 0.5, and
        // with alphaS 0.8 the final weight is 0.4.
        var alphaS1 =  1.0f* ColorUtils.distanceEuclidean(num1, num) / 30
        if (alphaS1 > 1) alphaS1 = 1.0
        val alphaBrow = alphaS1 * alphaS
        num1[0] = blend_overlay(num1[0] / 100.0, dst[0] / 100.0) * 100.0 * alphaBrow + num1[0] * (1 - alphaBrow)
        num1[1] = dst[1] * alphaBrow + num1[1] * (1 - alphaBrow)
        num1[2] = dst[2] * alphaBrow + num1[2] * (1 - alphaBrow)

        return ColorUtils.LABToColor(num1[0], num1[1], num1[2])
    }

    /**
     * Returns the shared maskFace array, rewritten in place; with no main-model buffer it comes
     * back unchanged.
     */
    override fun getMaskByte(type: SegmentationType): ByteArray {
        val maskBuffer = probabilityBuffer
        for (x in 0 until 512)
            for (y in 0 until 512) {
                maskBuffer?.let { maskByte(it, x, y, type) }
            }
        return this.maskFace
    }

    /**
     * A cell is 255 when either of the type's channels is strictly above margin, whereas segment
     * uses >= for full weight.
     */
    private fun maskByte(probabilityBuffer: TensorBuffer, x: Int, y: Int, type: SegmentationType) {
        val num1 = type.firstNum
        val num2 = type.secondNum
        val probability1 = x + 512 * y + 512 * 512 * num1
        val probability2 = x + 512 * y + 512 * 512 * num2
        val w1 = probabilityBuffer.getFloatValue(probability1)
        val w2 = probabilityBuffer.getFloatValue(probability2)
        val margin = type.margin
        if (w1 > margin || w2 > margin) {
            this.maskFace[x + 512 * y] = 255.toByte()
        } else {
            this.maskFace[x + 512 * y] = 0.toByte()
        }
    }

    //blend
    private fun alphaBlend(src: DoubleArray, dst: DoubleArray, alphaS: Double): DoubleArray {
        // Lightness uses overlay and a/b mix linearly, e.g. src L 40, dst L 60 and alphaS 0.5:
        // overlay(0.4, 0.6) = 0.48, so L = 48 * 0.5 + 40 * 0.5 = 44.
        val alphaD = 1 - alphaS
        val num = doubleArrayOf(0.0, 0.0, 0.0)
        num[0] = blend_overlay(src[0] / 100.0, dst[0] / 100.0) * 100.0 * alphaS + src[0] * alphaD
        num[1] = dst[1] * alphaS + src[1] * alphaD
        num[2] = dst[2] * alphaS + src[2] * alphaD
        return num
    }
}
