/*
 * Defines a sticker by passing BaseSticker the ID 400140, the name "mustache1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class mustache1 extends BaseSticker
{
	public mustache1(Context context)
	{
		super(context, 400140, "mustache1", R.drawable.photoeditor_mustache1_sticker, R.drawable.photoeditor_mustache1_sticker_btn);
	}
}
