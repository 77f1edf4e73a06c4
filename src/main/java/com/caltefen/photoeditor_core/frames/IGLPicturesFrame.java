/*
 * Exposes a frame's image bitmap, its mask bitmap and whether it may be scaled.
 */
package com.caltefen.photoeditor_core.frames;

import android.graphics.Bitmap;

public interface IGLPicturesFrame {
	Bitmap getBitmap();
	Bitmap getMask();
	boolean isScalable();
}
