/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400193, name
 * "sticker400193", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400193 extends BaseSticker
{
	public sticker400193(Context context)
	{
		super(context, 400193, "sticker400193", R.drawable.photoeditor_sticker400193_sticker, R.drawable.photoeditor_sticker400193_sticker_btn);
	}
}
