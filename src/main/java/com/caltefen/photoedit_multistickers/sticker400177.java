/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400177, name
 * "sticker400177", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400177 extends BaseSticker
{
	public sticker400177(Context context)
	{
		super(context, 400177, "sticker400177", R.drawable.photoeditor_sticker400177_sticker, R.drawable.photoeditor_sticker400177_sticker_btn);
	}
}
