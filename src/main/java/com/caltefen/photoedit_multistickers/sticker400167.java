/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400167, name
 * "sticker400167", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400167 extends BaseSticker
{
	public sticker400167(Context context)
	{
		super(context, 400167, "sticker400167", R.drawable.photoeditor_sticker400167_sticker, R.drawable.photoeditor_sticker400167_sticker_btn);
	}
}
