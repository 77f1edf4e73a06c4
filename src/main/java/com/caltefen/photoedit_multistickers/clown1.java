/*
 * Defines a sticker by passing BaseSticker the ID 400143, the name "clown1", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class clown1 extends BaseSticker
{
	public clown1(Context context)
	{
		super(context, 400143, "clown1", R.drawable.photoeditor_clown1_sticker, R.drawable.photoeditor_clown1_sticker_btn);
	}
}
