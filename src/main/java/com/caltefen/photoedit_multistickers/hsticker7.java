/*
 * Defines a sticker by passing BaseSticker the ID 400104, the name "hsticker7", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker7 extends BaseSticker
{
	public hsticker7(Context context)
	{
		super(context, 400104, "hsticker7", R.drawable.photoeditor_hsticker7_sticker, R.drawable.photoeditor_hsticker7_sticker_btn);
	}
}
