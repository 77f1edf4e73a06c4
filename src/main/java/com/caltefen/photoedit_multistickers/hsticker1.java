/*
 * Defines a sticker by passing BaseSticker the ID 400119, the name "hsticker1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker1 extends BaseSticker
{
	public hsticker1(Context context)
	{
		super(context, 400119, "hsticker1", R.drawable.photoeditor_hsticker1_sticker, R.drawable.photoeditor_hsticker1_sticker_btn);
	}
}
