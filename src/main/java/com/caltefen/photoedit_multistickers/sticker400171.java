/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400171, name
 * "sticker400171", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400171 extends BaseSticker
{
	public sticker400171(Context context)
	{
		super(context, 400171, "sticker400171", R.drawable.photoeditor_sticker400171_sticker, R.drawable.photoeditor_sticker400171_sticker_btn);
	}
}
