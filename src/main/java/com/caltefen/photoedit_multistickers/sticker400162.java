/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400162, name
 * "sticker400162", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400162 extends BaseSticker
{
	public sticker400162(Context context)
	{
		super(context, 400162, "sticker400162", R.drawable.photoeditor_sticker400162_sticker, R.drawable.photoeditor_sticker400162_sticker_btn);
	}
}
