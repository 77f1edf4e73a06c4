/*
 * Defines a sticker by passing BaseSticker the ID 400136, the name "hsticker8", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker8 extends BaseSticker
{
	public hsticker8(Context context)
	{
		super(context, 400136, "hsticker8", R.drawable.photoeditor_hsticker8_sticker, R.drawable.photoeditor_hsticker8_sticker_btn);
	}
}
