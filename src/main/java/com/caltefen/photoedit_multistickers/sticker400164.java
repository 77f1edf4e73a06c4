/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400164, name
 * "sticker400164", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400164 extends BaseSticker
{
	public sticker400164(Context context)
	{
		super(context, 400164, "sticker400164", R.drawable.photoeditor_sticker400164_sticker, R.drawable.photoeditor_sticker400164_sticker_btn);
	}
}
