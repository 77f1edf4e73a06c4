/*
 * Defines a sticker by passing BaseSticker the ID 400130, the name "balloon2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class balloon2 extends BaseSticker
{
	public balloon2(Context context)
	{
		super(context, 400130, "balloon2", R.drawable.photoeditor_balloon2_sticker, R.drawable.photoeditor_balloon2_sticker_btn);
	}
}
