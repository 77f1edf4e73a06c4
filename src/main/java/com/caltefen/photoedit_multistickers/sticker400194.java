/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400194, name
 * "sticker400194", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400194 extends BaseSticker
{
	public sticker400194(Context context)
	{
		super(context, 400194, "sticker400194", R.drawable.photoeditor_sticker400194_sticker, R.drawable.photoeditor_sticker400194_sticker_btn);
	}
}
