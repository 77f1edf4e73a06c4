/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400176, name
 * "sticker400176", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400176 extends BaseSticker
{
	public sticker400176(Context context)
	{
		super(context, 400176, "sticker400176", R.drawable.photoeditor_sticker400176_sticker, R.drawable.photoeditor_sticker400176_sticker_btn);
	}
}
