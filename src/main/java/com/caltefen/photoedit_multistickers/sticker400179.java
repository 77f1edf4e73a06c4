/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400179, name
 * "sticker400179", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400179 extends BaseSticker
{
	public sticker400179(Context context)
	{
		super(context, 400179, "sticker400179", R.drawable.photoeditor_sticker400179_sticker, R.drawable.photoeditor_sticker400179_sticker_btn);
	}
}
