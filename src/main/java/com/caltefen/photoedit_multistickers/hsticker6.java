/*
 * Defines a sticker by passing BaseSticker the ID 400129, the name "hsticker6", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker6 extends BaseSticker
{
	public hsticker6(Context context)
	{
		super(context, 400129, "hsticker6", R.drawable.photoeditor_hsticker6_sticker, R.drawable.photoeditor_hsticker6_sticker_btn);
	}
}
