/*
 * Defines a sticker by passing BaseSticker the ID 400112, the name "gift_box1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class gift_box1 extends BaseSticker
{
	public gift_box1(Context context)
	{
		super(context, 400112, "gift_box1", R.drawable.photoeditor_gift_box1_sticker, R.drawable.photoeditor_gift_box1_sticker_btn);
	}
}
