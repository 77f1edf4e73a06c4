/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400216, name
 * "sticker400216", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400216 extends BaseSticker
{
	public sticker400216(Context context)
	{
		super(context, 400216, "sticker400216", R.drawable.photoeditor_sticker400216_sticker, R.drawable.photoeditor_sticker400216_sticker_btn);
	}
}
