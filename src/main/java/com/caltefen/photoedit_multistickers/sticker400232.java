/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400232, name
 * "sticker400232", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400232 extends BaseSticker
{
	public sticker400232(Context context)
	{
		super(context, 400232, "sticker400232", R.drawable.photoeditor_sticker400232_sticker, R.drawable.photoeditor_sticker400232_sticker_btn);
	}
}
