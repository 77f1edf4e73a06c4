/*
 * Defines a sticker by passing BaseSticker the ID 400135, the name "hsticker3", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker3 extends BaseSticker
{
	public hsticker3(Context context)
	{
		super(context, 400135, "hsticker3", R.drawable.photoeditor_hsticker3_sticker, R.drawable.photoeditor_hsticker3_sticker_btn);
	}
}
