/*
 * Defines a sticker by passing BaseSticker the ID 400127, the name "glass1", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class glass1 extends BaseSticker
{
	public glass1(Context context)
	{
		super(context, 400127, "glass1", R.drawable.photoeditor_glass1_sticker, R.drawable.photoeditor_glass1_sticker_btn);
	}
}
