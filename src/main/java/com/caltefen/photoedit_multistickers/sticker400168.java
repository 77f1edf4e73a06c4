/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400168, name
 * "sticker400168", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400168 extends BaseSticker
{
	public sticker400168(Context context)
	{
		super(context, 400168, "sticker400168", R.drawable.photoeditor_sticker400168_sticker, R.drawable.photoeditor_sticker400168_sticker_btn);
	}
}
