/*
 * Defines a sticker, passing BaseSticker the ID 400115, the name "sm1_1", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sm1_1 extends BaseSticker
{
	public sm1_1(Context context)
	{
		super(context, 400115, "sm1_1", R.drawable.photoeditor_sm1_1_sticker, R.drawable.photoeditor_sm1_1_sticker_btn);
	}
}
