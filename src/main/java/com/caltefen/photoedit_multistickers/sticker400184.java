/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400184, name
 * "sticker400184", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400184 extends BaseSticker
{
	public sticker400184(Context context)
	{
		super(context, 400184, "sticker400184", R.drawable.photoeditor_sticker400184_sticker, R.drawable.photoeditor_sticker400184_sticker_btn);
	}
}
