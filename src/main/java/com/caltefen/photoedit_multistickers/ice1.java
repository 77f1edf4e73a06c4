/*
 * Defines a sticker, passing BaseSticker the ID 400137, the name "ice1", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class ice1 extends BaseSticker
{
	public ice1(Context context)
	{
		super(context, 400137, "ice1", R.drawable.photoeditor_ice1_sticker, R.drawable.photoeditor_ice1_sticker_btn);
	}
}
