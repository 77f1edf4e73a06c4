/*
 * Defines a sticker by passing BaseSticker the ID 400102, the name "glasses2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class glasses2 extends BaseSticker
{
	public glasses2(Context context)
	{
		super(context, 400102, "glasses2", R.drawable.photoeditor_glasses2_sticker, R.drawable.photoeditor_glasses2_sticker_btn);
	}
}
