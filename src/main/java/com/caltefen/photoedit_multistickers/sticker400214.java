/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400214, name
 * "sticker400214", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400214 extends BaseSticker
{
	public sticker400214(Context context)
	{
		super(context, 400214, "sticker400214", R.drawable.photoeditor_sticker400214_sticker, R.drawable.photoeditor_sticker400214_sticker_btn);
	}
}
