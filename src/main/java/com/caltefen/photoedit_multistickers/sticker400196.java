/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400196, name
 * "sticker400196", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400196 extends BaseSticker
{
	public sticker400196(Context context)
	{
		super(context, 400196, "sticker400196", R.drawable.photoeditor_sticker400196_sticker, R.drawable.photoeditor_sticker400196_sticker_btn);
	}
}
