/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400169, name
 * "sticker400169", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400169 extends BaseSticker
{
	public sticker400169(Context context)
	{
		super(context, 400169, "sticker400169", R.drawable.photoeditor_sticker400169_sticker, R.drawable.photoeditor_sticker400169_sticker_btn);
	}
}
