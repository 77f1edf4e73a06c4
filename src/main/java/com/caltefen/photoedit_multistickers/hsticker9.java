/*
 * Defines a sticker by passing BaseSticker the ID 400121, the name "hsticker9", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker9 extends BaseSticker
{
	public hsticker9(Context context)
	{
		super(context, 400121, "hsticker9", R.drawable.photoeditor_hsticker9_sticker, R.drawable.photoeditor_hsticker9_sticker_btn);
	}
}
