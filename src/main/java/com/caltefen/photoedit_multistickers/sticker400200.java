/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400200, name
 * "sticker400200", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400200 extends BaseSticker
{
	public sticker400200(Context context)
	{
		super(context, 400200, "sticker400200", R.drawable.photoeditor_sticker400200_sticker, R.drawable.photoeditor_sticker400200_sticker_btn);
	}
}
