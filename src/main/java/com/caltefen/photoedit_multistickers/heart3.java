/*
 * Defines a sticker by passing BaseSticker the ID 400101, the name "heart3", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class heart3 extends BaseSticker
{
	public heart3(Context context)
	{
		super(context, 400101, "heart3", R.drawable.photoeditor_heart3_sticker, R.drawable.photoeditor_heart3_sticker_btn);
	}
}
