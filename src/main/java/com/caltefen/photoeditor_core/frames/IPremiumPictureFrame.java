/*
 * Frame that also reports whether it has been bought and supplies a coin icon.
 */
package com.caltefen.photoeditor_core.frames;

import android.graphics.drawable.Drawable;

public interface IPremiumPictureFrame extends IPicturesFrame {
	boolean hasBeenBought();
	Drawable getCoinIcon();
}
