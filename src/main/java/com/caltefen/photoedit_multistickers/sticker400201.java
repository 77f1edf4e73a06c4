/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400201, name
 * "sticker400201", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400201 extends BaseSticker
{
	public sticker400201(Context context)
	{
		super(context, 400201, "sticker400201", R.drawable.photoeditor_sticker400201_sticker, R.drawable.photoeditor_sticker400201_sticker_btn);
	}
}
