/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400233, name
 * "sticker400233", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400233 extends BaseSticker
{
	public sticker400233(Context context)
	{
		super(context, 400233, "sticker400233", R.drawable.photoeditor_sticker400233_sticker, R.drawable.photoeditor_sticker400233_sticker_btn);
	}
}
