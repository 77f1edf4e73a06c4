/*
 * Offers bitmap helpers for integer coordinate scaling, clipping an image to a mask, merging two
 * images through a mask, and cropping a rectangle clamped to the bitmap's bounds. Both mask
 * helpers return null when no mask is given.
 */
package com.caltefen.photoeditor.imagesegmentation.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

object BitmapUtils {
    fun translateX(
        x: Int,
        scaleFactor: Int
    ): Int {
        return scale(x, scaleFactor)
    }

    fun translateY(
        y: Int,
        scaleFactor: Int
    ): Int {
        return scale(y, scaleFactor)
    }

    /**
     * Plain multiplication, so pixel 10 at factor 3 gives 30; results are not checked for Int
     * overflow.
     */
    fun scale(
        imagePixel: Int,
        scaleFactor: Int
    ): Int {
        return imagePixel * scaleFactor
    }

    fun cropBitmapWithMask(
        original: Bitmap,
        mask: Bitmap?
    ): Bitmap? {

        if (mask != null) {
            val croppedBitmapWidth: Int = original.width
            val croppedBitmapHeight: Int = original.height

            if (!(croppedBitmapWidth > 0 && croppedBitmapHeight > 0)) {
                return null
            }

            val croppedImage = Bitmap.createBitmap(
                croppedBitmapWidth, croppedBitmapHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(croppedImage)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // SRC_ATOP keeps the original's alpha everywhere and replaces its color with the
            // mask's color where the mask is opaque, so areas outside the original stay
            // transparent.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
            canvas.drawBitmap(original, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)

            paint.setXfermode(null)

            return croppedImage
        } else {
            return null
        }
    }

    fun combBitmapsWithMask(
        src1: Bitmap,
        src2: Bitmap,
        mask: Bitmap?
    ): Bitmap? {
        if (mask != null) {
            val croppedImage = Bitmap.createBitmap(
                src1.width,
                src1.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = try {
                Canvas(croppedImage)
            } catch (e: IllegalStateException) {
                val edit: Bitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, true)
                Canvas(edit)
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // DST_ATOP keeps src2's color but takes alpha from the mask, which cuts src2 down to
            // the mask's shape.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_ATOP))
            canvas.drawBitmap(src2, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)

            // Draws straight into src1, so src1 must be mutable. The caller gets the same bitmap
            // back, changed, rather than a new one.
            val canvas1 = Canvas(src1)
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OVER))
            canvas1.drawBitmap(croppedImage, 0f, 0f, paint)

            paint.setXfermode(null)

            return src1
        } else {
            return null
        }
    }

}

/**
 * Clamps negative positions to 0 and shortens the size so that the rectangle ends at the bitmap's
 * edge; for a width of 100, posX 80 with width 50 gives a width of 20.
 */
fun Bitmap.cropRectangle(posX: Int, posY: Int, width: Int, height: Int): Bitmap{

    val xPos = if(posX <= 0) 0 else posX
    val yPos = if(posY <= 0) 0 else posY


    val widthRectangle = if(xPos + width >= this.width){
        this.width - xPos
    }else{
        width
    }

    val heightRectangle = if(yPos + height >= this.height){
        this.height - yPos
    }else{
        height
    }


    return Bitmap.createBitmap(this, xPos,yPos,widthRectangle,heightRectangle)
}
