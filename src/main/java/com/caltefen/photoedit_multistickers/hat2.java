/*
 * Defines a sticker, passing BaseSticker the ID 400113, the name "hat2", its sticker drawable and
 * button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class hat2 extends BaseSticker
{
	public hat2(Context context)
	{
		super(context, 400113, "hat2", R.drawable.photoeditor_hat2_sticker, R.drawable.photoeditor_hat2_sticker_btn);
	}
}
