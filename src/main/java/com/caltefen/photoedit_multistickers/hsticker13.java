/*
 * Defines a sticker by passing BaseSticker the ID 400106, the name "hsticker13", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker13 extends BaseSticker
{
	public hsticker13(Context context)
	{
		super(context, 400106, "hsticker13", R.drawable.photoeditor_hsticker13_sticker, R.drawable.photoeditor_hsticker13_sticker_btn);
	}
}
