/*
 * A BaseSticker whose constructor only passes on the context, id 400147, name "sm1_7", and its
 * _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sm1_7 extends BaseSticker
{
	public sm1_7(Context context)
	{
		super(context, 400147, "sm1_7", R.drawable.photoeditor_sm1_7_sticker, R.drawable.photoeditor_sm1_7_sticker_btn);
	}
}
