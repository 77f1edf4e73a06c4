/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400230, name
 * "sticker400230", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400230 extends BaseSticker
{
	public sticker400230(Context context)
	{
		super(context, 400230, "sticker400230", R.drawable.photoeditor_sticker400230_sticker, R.drawable.photoeditor_sticker400230_sticker_btn);
	}
}
