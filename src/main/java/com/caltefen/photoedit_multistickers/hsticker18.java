/*
 * Defines a sticker by passing BaseSticker the ID 400128, the name "hsticker18", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker18 extends BaseSticker
{
	public hsticker18(Context context)
	{
		super(context, 400128, "hsticker18", R.drawable.photoeditor_hsticker18_sticker, R.drawable.photoeditor_hsticker18_sticker_btn);
	}
}
