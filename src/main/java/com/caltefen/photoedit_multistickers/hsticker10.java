/*
 * Defines a sticker by passing BaseSticker the ID 400150, the name "hsticker10", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker10 extends BaseSticker
{
	public hsticker10(Context context)
	{
		super(context, 400150, "hsticker10", R.drawable.photoeditor_hsticker10_sticker, R.drawable.photoeditor_hsticker10_sticker_btn);
	}
}
