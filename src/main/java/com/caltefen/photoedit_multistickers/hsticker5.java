/*
 * Defines a sticker by passing BaseSticker the ID 400124, the name "hsticker5", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker5 extends BaseSticker
{
	public hsticker5(Context context)
	{
		super(context, 400124, "hsticker5", R.drawable.photoeditor_hsticker5_sticker, R.drawable.photoeditor_hsticker5_sticker_btn);
	}
}
