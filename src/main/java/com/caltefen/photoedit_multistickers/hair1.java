/*
 * Defines a sticker, passing BaseSticker the ID 400149, the name "hair1", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hair1 extends BaseSticker
{
	public hair1(Context context)
	{
		super(context, 400149, "hair1", R.drawable.photoeditor_hair1_sticker, R.drawable.photoeditor_hair1_sticker_btn);
	}
}
