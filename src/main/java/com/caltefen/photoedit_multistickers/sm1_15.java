/*
 * Defines a sticker by passing BaseSticker the ID 400126, the name "sm1_15", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sm1_15 extends BaseSticker
{
	public sm1_15(Context context)
	{
		super(context, 400126, "sm1_15", R.drawable.photoeditor_sm1_15_sticker, R.drawable.photoeditor_sm1_15_sticker_btn);
	}
}
