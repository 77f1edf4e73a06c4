/*
 * Defines a sticker by passing BaseSticker the ID 400105, the name "heart1", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class heart1 extends BaseSticker
{
	public heart1(Context context)
	{
		super(context, 400105, "heart1", R.drawable.photoeditor_heart1_sticker, R.drawable.photoeditor_heart1_sticker_btn);
	}
}
