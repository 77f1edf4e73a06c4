/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400210, name
 * "sticker400210", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400210 extends BaseSticker
{
	public sticker400210(Context context)
	{
		super(context, 400210, "sticker400210", R.drawable.photoeditor_sticker400210_sticker, R.drawable.photoeditor_sticker400210_sticker_btn);
	}
}
