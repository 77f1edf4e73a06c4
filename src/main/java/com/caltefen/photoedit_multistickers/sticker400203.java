/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400203, name
 * "sticker400203", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400203 extends BaseSticker
{
	public sticker400203(Context context)
	{
		super(context, 400203, "sticker400203", R.drawable.photoeditor_sticker400203_sticker, R.drawable.photoeditor_sticker400203_sticker_btn);
	}
}
