/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400195, name
 * "sticker400195", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400195 extends BaseSticker
{
	public sticker400195(Context context)
	{
		super(context, 400195, "sticker400195", R.drawable.photoeditor_sticker400195_sticker, R.drawable.photoeditor_sticker400195_sticker_btn);
	}
}
