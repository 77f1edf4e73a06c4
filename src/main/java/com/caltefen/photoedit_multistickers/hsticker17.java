/*
 * Defines a sticker by passing BaseSticker the ID 400107, the name "hsticker17", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker17 extends BaseSticker
{
	public hsticker17(Context context)
	{
		super(context, 400107, "hsticker17", R.drawable.photoeditor_hsticker17_sticker, R.drawable.photoeditor_hsticker17_sticker_btn);
	}
}
