/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400172, name
 * "sticker400172", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400172 extends BaseSticker
{
	public sticker400172(Context context)
	{
		super(context, 400172, "sticker400172", R.drawable.photoeditor_sticker400172_sticker, R.drawable.photoeditor_sticker400172_sticker_btn);
	}
}
