/*
 * Defines a sticker by passing BaseSticker the ID 400148, the name "burger1", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class burger1 extends BaseSticker
{
	public burger1(Context context)
	{
		super(context, 400148, "burger1", R.drawable.photoeditor_burger1_sticker, R.drawable.photoeditor_burger1_sticker_btn);
	}
}
