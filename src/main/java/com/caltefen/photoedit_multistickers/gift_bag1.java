/*
 * Defines a sticker by passing BaseSticker the ID 400152, the name "gift_bag1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class gift_bag1 extends BaseSticker
{
	public gift_bag1(Context context)
	{
		super(context, 400152, "gift_bag1", R.drawable.photoeditor_gift_bag1_sticker, R.drawable.photoeditor_gift_bag1_sticker_btn);
	}
}
