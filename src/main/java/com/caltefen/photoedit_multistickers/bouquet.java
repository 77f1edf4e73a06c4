/*
 * Defines a sticker by passing BaseSticker the ID 400109, the name "bouquet", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class bouquet extends BaseSticker
{
	public bouquet(Context context)
	{
		super(context, 400109, "bouquet", R.drawable.photoeditor_bouquet_sticker, R.drawable.photoeditor_bouquet_sticker_btn);
	}
}
