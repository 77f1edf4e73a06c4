/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400205, name
 * "sticker400205", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400205 extends BaseSticker
{
	public sticker400205(Context context)
	{
		super(context, 400205, "sticker400205", R.drawable.photoeditor_sticker400205_sticker, R.drawable.photoeditor_sticker400205_sticker_btn);
	}
}
