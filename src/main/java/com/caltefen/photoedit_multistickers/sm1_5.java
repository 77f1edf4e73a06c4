/*
 * A BaseSticker whose constructor only passes on the context, id 400103, name "sm1_5", and its
 * _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sm1_5 extends BaseSticker
{
	public sm1_5(Context context)
	{
		super(context, 400103, "sm1_5", R.drawable.photoeditor_sm1_5_sticker, R.drawable.photoeditor_sm1_5_sticker_btn);
	}
}
