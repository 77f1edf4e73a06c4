/*
 * Defines a sticker by passing BaseSticker the ID 400151, the name "hsticker12", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker12 extends BaseSticker
{
	public hsticker12(Context context)
	{
		super(context, 400151, "hsticker12", R.drawable.photoeditor_hsticker12_sticker, R.drawable.photoeditor_hsticker12_sticker_btn);
	}
}
