/*
 * Defines a sticker by passing BaseSticker the ID 400132, the name "say_blue", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class say_blue extends BaseSticker
{
	public say_blue(Context context)
	{
		super(context, 400132, "say_blue", R.drawable.photoeditor_say_blue_sticker, R.drawable.photoeditor_say_blue_sticker_btn);
	}
}
