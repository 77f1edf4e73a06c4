/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400199, name
 * "sticker400199", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400199 extends BaseSticker
{
	public sticker400199(Context context)
	{
		super(context, 400199, "sticker400199", R.drawable.photoeditor_sticker400199_sticker, R.drawable.photoeditor_sticker400199_sticker_btn);
	}
}
