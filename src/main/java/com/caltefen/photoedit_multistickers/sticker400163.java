/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400163, name
 * "sticker400163", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400163 extends BaseSticker
{
	public sticker400163(Context context)
	{
		super(context, 400163, "sticker400163", R.drawable.photoeditor_sticker400163_sticker, R.drawable.photoeditor_sticker400163_sticker_btn);
	}
}
