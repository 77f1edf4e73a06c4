/*
 * Defines a sticker, passing BaseSticker the ID 400118, the name "hat1", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hat1 extends BaseSticker
{
	public hat1(Context context)
	{
		super(context, 400118, "hat1", R.drawable.photoeditor_hat1_sticker, R.drawable.photoeditor_hat1_sticker_btn);
	}
}
