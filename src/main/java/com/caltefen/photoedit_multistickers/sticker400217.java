/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400217, name
 * "sticker400217", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400217 extends BaseSticker
{
	public sticker400217(Context context)
	{
		super(context, 400217, "sticker400217", R.drawable.photoeditor_sticker400217_sticker, R.drawable.photoeditor_sticker400217_sticker_btn);
	}
}
