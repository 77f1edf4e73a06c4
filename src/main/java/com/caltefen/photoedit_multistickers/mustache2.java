/*
 * Defines a sticker by passing BaseSticker the ID 400131, the name "mustache2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class mustache2 extends BaseSticker
{
	public mustache2(Context context)
	{
		super(context, 400131, "mustache2", R.drawable.photoeditor_mustache2_sticker, R.drawable.photoeditor_mustache2_sticker_btn);
	}
}
