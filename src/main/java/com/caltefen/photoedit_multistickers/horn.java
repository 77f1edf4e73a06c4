/*
 * Defines a sticker, passing BaseSticker the ID 400139, the name "horn", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class horn extends BaseSticker
{
	public horn(Context context)
	{
		super(context, 400139, "horn", R.drawable.photoeditor_horn_sticker, R.drawable.photoeditor_horn_sticker_btn);
	}
}
