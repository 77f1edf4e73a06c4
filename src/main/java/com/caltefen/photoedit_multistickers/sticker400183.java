/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400183, name
 * "sticker400183", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400183 extends BaseSticker
{
	public sticker400183(Context context)
	{
		super(context, 400183, "sticker400183", R.drawable.photoeditor_sticker400183_sticker, R.drawable.photoeditor_sticker400183_sticker_btn);
	}
}
