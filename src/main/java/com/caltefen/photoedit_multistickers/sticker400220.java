/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400220, name
 * "sticker400220", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400220 extends BaseSticker
{
	public sticker400220(Context context)
	{
		super(context, 400220, "sticker400220", R.drawable.photoeditor_sticker400220_sticker, R.drawable.photoeditor_sticker400220_sticker_btn);
	}
}
