/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400202, name
 * "sticker400202", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400202 extends BaseSticker
{
	public sticker400202(Context context)
	{
		super(context, 400202, "sticker400202", R.drawable.photoeditor_sticker400202_sticker, R.drawable.photoeditor_sticker400202_sticker_btn);
	}
}
