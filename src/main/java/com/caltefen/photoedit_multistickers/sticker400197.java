/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400197, name
 * "sticker400197", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400197 extends BaseSticker
{
	public sticker400197(Context context)
	{
		super(context, 400197, "sticker400197", R.drawable.photoeditor_sticker400197_sticker, R.drawable.photoeditor_sticker400197_sticker_btn);
	}
}
