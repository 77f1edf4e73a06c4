/*
 * Defines a sticker by passing BaseSticker the ID 400133, the name "say_green", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class say_green extends BaseSticker
{
	public say_green(Context context)
	{
		super(context, 400133, "say_green", R.drawable.photoeditor_say_green_sticker, R.drawable.photoeditor_say_green_sticker_btn);
	}
}
