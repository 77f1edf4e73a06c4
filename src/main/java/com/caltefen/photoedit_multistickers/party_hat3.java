/*
 * Defines a sticker by passing BaseSticker the ID 400141, the name "party_hat3", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class party_hat3 extends BaseSticker
{
	public party_hat3(Context context)
	{
		super(context, 400141, "party_hat3", R.drawable.photoeditor_party_hat3_sticker, R.drawable.photoeditor_party_hat3_sticker_btn);
	}
}
