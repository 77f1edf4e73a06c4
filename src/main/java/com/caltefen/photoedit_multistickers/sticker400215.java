/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400215, name
 * "sticker400215", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400215 extends BaseSticker
{
	public sticker400215(Context context)
	{
		super(context, 400215, "sticker400215", R.drawable.photoeditor_sticker400215_sticker, R.drawable.photoeditor_sticker400215_sticker_btn);
	}
}
