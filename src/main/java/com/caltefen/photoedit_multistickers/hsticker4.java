/*
 * Defines a sticker by passing BaseSticker the ID 400146, the name "hsticker4", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hsticker4 extends BaseSticker
{
	public hsticker4(Context context)
	{
		super(context, 400146, "hsticker4", R.drawable.photoeditor_hsticker4_sticker, R.drawable.photoeditor_hsticker4_sticker_btn);
	}
}
