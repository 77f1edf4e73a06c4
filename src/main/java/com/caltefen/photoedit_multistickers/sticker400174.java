/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400174, name
 * "sticker400174", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400174 extends BaseSticker
{
	public sticker400174(Context context)
	{
		super(context, 400174, "sticker400174", R.drawable.photoeditor_sticker400174_sticker, R.drawable.photoeditor_sticker400174_sticker_btn);
	}
}
