/*
 * A tool collection that can also find stickers by ID, by number or by name, and that takes a
 * random flag through setRandom.
 */
package com.caltefen.photoeditor_core.multistickers;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IStickersCollection extends IPicturesToolsCollection
{
	ISticker getStickerByID( int stickerID);
	ISticker getStickerByNum( int stickerID);
	ISticker getStickerByName( String stockerName);
	void setRandom( boolean randomAddHintShowen);
}
