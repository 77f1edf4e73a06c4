/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400182, name
 * "sticker400182", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400182 extends BaseSticker
{
	public sticker400182(Context context)
	{
		super(context, 400182, "sticker400182", R.drawable.photoeditor_sticker400182_sticker, R.drawable.photoeditor_sticker400182_sticker_btn);
	}
}
