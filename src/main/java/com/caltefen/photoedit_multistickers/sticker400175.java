/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400175, name
 * "sticker400175", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400175 extends BaseSticker
{
	public sticker400175(Context context)
	{
		super(context, 400175, "sticker400175", R.drawable.photoeditor_sticker400175_sticker, R.drawable.photoeditor_sticker400175_sticker_btn);
	}
}
