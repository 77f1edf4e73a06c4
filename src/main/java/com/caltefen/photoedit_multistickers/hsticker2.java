/*
 * Defines a sticker by passing BaseSticker the ID 400123, the name "hsticker2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker2 extends BaseSticker
{
	public hsticker2(Context context)
	{
		super(context, 400123, "hsticker2", R.drawable.photoeditor_hsticker2_sticker, R.drawable.photoeditor_hsticker2_sticker_btn);
	}
}
