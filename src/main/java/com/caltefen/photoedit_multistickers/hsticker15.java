/*
 * Defines a sticker by passing BaseSticker the ID 400145, the name "hsticker15", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker15 extends BaseSticker
{
	public hsticker15(Context context)
	{
		super(context, 400145, "hsticker15", R.drawable.photoeditor_hsticker15_sticker, R.drawable.photoeditor_hsticker15_sticker_btn);
	}
}
