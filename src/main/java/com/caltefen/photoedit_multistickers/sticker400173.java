/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400173, name
 * "sticker400173", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400173 extends BaseSticker
{
	public sticker400173(Context context)
	{
		super(context, 400173, "sticker400173", R.drawable.photoeditor_sticker400173_sticker, R.drawable.photoeditor_sticker400173_sticker_btn);
	}
}
