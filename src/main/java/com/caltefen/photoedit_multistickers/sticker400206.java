/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400206, name
 * "sticker400206", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400206 extends BaseSticker
{
	public sticker400206(Context context)
	{
		super(context, 400206, "sticker400206", R.drawable.photoeditor_sticker400206_sticker, R.drawable.photoeditor_sticker400206_sticker_btn);
	}
}
