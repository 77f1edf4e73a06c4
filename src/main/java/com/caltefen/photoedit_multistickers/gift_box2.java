/*
 * Defines a sticker by passing BaseSticker the ID 400117, the name "gift_box2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class gift_box2 extends BaseSticker
{
	public gift_box2(Context context)
	{
		super(context, 400117, "gift_box2", R.drawable.photoeditor_gift_box2_sticker, R.drawable.photoeditor_gift_box2_sticker_btn);
	}
}
