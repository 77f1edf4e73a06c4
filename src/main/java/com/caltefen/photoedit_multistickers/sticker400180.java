/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400180, name
 * "sticker400180", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400180 extends BaseSticker
{
	public sticker400180(Context context)
	{
		super(context, 400180, "sticker400180", R.drawable.photoeditor_sticker400180_sticker, R.drawable.photoeditor_sticker400180_sticker_btn);
	}
}
