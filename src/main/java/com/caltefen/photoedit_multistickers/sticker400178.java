/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400178, name
 * "sticker400178", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400178 extends BaseSticker
{
	public sticker400178(Context context)
	{
		super(context, 400178, "sticker400178", R.drawable.photoeditor_sticker400178_sticker, R.drawable.photoeditor_sticker400178_sticker_btn);
	}
}
