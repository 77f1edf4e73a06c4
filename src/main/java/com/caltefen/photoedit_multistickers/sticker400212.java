/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400212, name
 * "sticker400212", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400212 extends BaseSticker
{
	public sticker400212(Context context)
	{
		super(context, 400212, "sticker400212", R.drawable.photoeditor_sticker400212_sticker, R.drawable.photoeditor_sticker400212_sticker_btn);
	}
}
