/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400170, name
 * "sticker400170", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400170 extends BaseSticker
{
	public sticker400170(Context context)
	{
		super(context, 400170, "sticker400170", R.drawable.photoeditor_sticker400170_sticker, R.drawable.photoeditor_sticker400170_sticker_btn);
	}
}
