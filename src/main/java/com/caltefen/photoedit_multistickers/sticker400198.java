/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400198, name
 * "sticker400198", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400198 extends BaseSticker
{
	public sticker400198(Context context)
	{
		super(context, 400198, "sticker400198", R.drawable.photoeditor_sticker400198_sticker, R.drawable.photoeditor_sticker400198_sticker_btn);
	}
}
