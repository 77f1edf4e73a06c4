/*
 * Defines a sticker by passing BaseSticker the ID 400114, the name "party_hat2", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class party_hat2 extends BaseSticker
{
	public party_hat2(Context context)
	{
		super(context, 400114, "party_hat2", R.drawable.photoeditor_party_hat2_sticker, R.drawable.photoeditor_party_hat2_sticker_btn);
	}
}
