/*
 * A BaseSticker whose constructor only passes on the context, id 400110, name "sm1_2", and its
 * _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sm1_2 extends BaseSticker
{
	public sm1_2(Context context)
	{
		super(context, 400110, "sm1_2", R.drawable.photoeditor_sm1_2_sticker, R.drawable.photoeditor_sm1_2_sticker_btn);
	}
}
