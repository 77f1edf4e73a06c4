/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400218, name
 * "sticker400218", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400218 extends BaseSticker
{
	public sticker400218(Context context)
	{
		super(context, 400218, "sticker400218", R.drawable.photoeditor_sticker400218_sticker, R.drawable.photoeditor_sticker400218_sticker_btn);
	}
}
