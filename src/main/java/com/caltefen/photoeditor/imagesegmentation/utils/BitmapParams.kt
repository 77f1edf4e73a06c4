/*
 * Holds a rectangle as a top-left position and a size in pixels.
 */
package com.caltefen.photoeditor.imagesegmentation.utils

data class BitmapParams(val posX : Int, val posY : Int, val width : Int, val height : Int)
