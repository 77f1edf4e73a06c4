/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400204, name
 * "sticker400204", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400204 extends BaseSticker
{
	public sticker400204(Context context)
	{
		super(context, 400204, "sticker400204", R.drawable.photoeditor_sticker400204_sticker, R.drawable.photoeditor_sticker400204_sticker_btn);
	}
}
