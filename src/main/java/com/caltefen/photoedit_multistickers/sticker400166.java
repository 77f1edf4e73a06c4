/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400166, name
 * "sticker400166", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400166 extends BaseSticker
{
	public sticker400166(Context context)
	{
		super(context, 400166, "sticker400166", R.drawable.photoeditor_sticker400166_sticker, R.drawable.photoeditor_sticker400166_sticker_btn);
	}
}
