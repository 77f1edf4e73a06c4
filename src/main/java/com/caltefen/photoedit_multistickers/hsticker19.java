/*
 * Defines a sticker by passing BaseSticker the ID 400111, the name "hsticker19", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker19 extends BaseSticker
{
	public hsticker19(Context context)
	{
		super(context, 400111, "hsticker19", R.drawable.photoeditor_hsticker19_sticker, R.drawable.photoeditor_hsticker19_sticker_btn);
	}
}
