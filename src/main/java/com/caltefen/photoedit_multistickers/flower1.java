/*
 * Defines a sticker by passing BaseSticker the ID 400144, the name "flower1", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class flower1 extends BaseSticker
{
	public flower1(Context context)
	{
		super(context, 400144, "flower1", R.drawable.photoeditor_flower1_sticker, R.drawable.photoeditor_flower1_sticker_btn);
	}
}
