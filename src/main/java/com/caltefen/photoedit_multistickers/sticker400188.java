/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400188, name
 * "sticker400188", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400188 extends BaseSticker
{
	public sticker400188(Context context)
	{
		super(context, 400188, "sticker400188", R.drawable.photoeditor_sticker400188_sticker, R.drawable.photoeditor_sticker400188_sticker_btn);
	}
}
