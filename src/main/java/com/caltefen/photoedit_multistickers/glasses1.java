/*
 * Defines a sticker by passing BaseSticker the ID 400134, the name "glasses1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class glasses1 extends BaseSticker
{
	public glasses1(Context context)
	{
		super(context, 400134, "glasses1", R.drawable.photoeditor_glasses1_sticker, R.drawable.photoeditor_glasses1_sticker_btn);
	}
}
