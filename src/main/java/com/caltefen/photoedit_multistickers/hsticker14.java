/*
 * Defines a sticker by passing BaseSticker the ID 400120, the name "hsticker14", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker14 extends BaseSticker
{
	public hsticker14(Context context)
	{
		super(context, 400120, "hsticker14", R.drawable.photoeditor_hsticker14_sticker, R.drawable.photoeditor_hsticker14_sticker_btn);
	}
}
