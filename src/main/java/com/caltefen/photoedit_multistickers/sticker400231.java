/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400231, name
 * "sticker400231", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400231 extends BaseSticker
{
	public sticker400231(Context context)
	{
		super(context, 400231, "sticker400231", R.drawable.photoeditor_sticker400231_sticker, R.drawable.photoeditor_sticker400231_sticker_btn);
	}
}
