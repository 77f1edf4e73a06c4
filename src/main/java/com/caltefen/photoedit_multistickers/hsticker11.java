/*
 * Defines a sticker by passing BaseSticker the ID 400154, the name "hsticker11", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker11 extends BaseSticker
{
	public hsticker11(Context context)
	{
		super(context, 400154, "hsticker11", R.drawable.photoeditor_hsticker11_sticker, R.drawable.photoeditor_hsticker11_sticker_btn);
	}
}
