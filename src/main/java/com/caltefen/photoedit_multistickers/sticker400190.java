/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400190, name
 * "sticker400190", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400190 extends BaseSticker
{
	public sticker400190(Context context)
	{
		super(context, 400190, "sticker400190", R.drawable.photoeditor_sticker400190_sticker, R.drawable.photoeditor_sticker400190_sticker_btn);
	}
}
