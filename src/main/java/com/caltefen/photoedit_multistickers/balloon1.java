/*
 * Defines a sticker by passing BaseSticker the ID 400142, the name "balloon1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class balloon1 extends BaseSticker
{
	public balloon1(Context context)
	{
		super(context, 400142, "balloon1", R.drawable.photoeditor_balloon1_sticker, R.drawable.photoeditor_balloon1_sticker_btn);
	}
}
