/*
 * Defines a sticker by passing BaseSticker the ID 400153, the name "heart2", its sticker drawable
 * and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class heart2 extends BaseSticker
{
	public heart2(Context context)
	{
		super(context, 400153, "heart2", R.drawable.photoeditor_heart2_sticker, R.drawable.photoeditor_heart2_sticker_btn);
	}
}
