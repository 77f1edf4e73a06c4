/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400213, name
 * "sticker400213", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400213 extends BaseSticker
{
	public sticker400213(Context context)
	{
		super(context, 400213, "sticker400213", R.drawable.photoeditor_sticker400213_sticker, R.drawable.photoeditor_sticker400213_sticker_btn);
	}
}
