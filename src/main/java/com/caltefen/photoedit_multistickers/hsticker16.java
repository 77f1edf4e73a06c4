/*
 * Defines a sticker by passing BaseSticker the ID 400122, the name "hsticker16", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker16 extends BaseSticker
{
	public hsticker16(Context context)
	{
		super(context, 400122, "hsticker16", R.drawable.photoeditor_hsticker16_sticker, R.drawable.photoeditor_hsticker16_sticker_btn);
	}
}
