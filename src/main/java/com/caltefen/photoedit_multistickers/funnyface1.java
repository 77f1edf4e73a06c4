/*
 * Defines a sticker by passing BaseSticker the ID 400116, the name "funnyface1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class funnyface1 extends BaseSticker
{
	public funnyface1(Context context)
	{
		super(context, 400116, "funnyface1", R.drawable.photoeditor_funnyface1_sticker, R.drawable.photoeditor_funnyface1_sticker_btn);
	}
}
