/*
 * A pictures tool that also gives its full sticker image as a Bitmap and its display name.
 */
package com.caltefen.photoeditor_core.multistickers;

import android.graphics.Bitmap;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface ISticker extends IPicturesToolsCollection.IPicturesTool
{
	Bitmap getSticker();
	String getStickerName();
}
