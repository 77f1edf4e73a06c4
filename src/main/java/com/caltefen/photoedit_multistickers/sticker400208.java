/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400208, name
 * "sticker400208", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400208 extends BaseSticker
{
	public sticker400208(Context context)
	{
		super(context, 400208, "sticker400208", R.drawable.photoeditor_sticker400208_sticker, R.drawable.photoeditor_sticker400208_sticker_btn);
	}
}
