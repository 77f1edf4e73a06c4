/*
 * Defines a sticker by passing BaseSticker the ID 400138, the name "party_hat1", its sticker
 * drawable and button drawable.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class party_hat1 extends BaseSticker
{
	public party_hat1(Context context)
	{
		super(context, 400138, "party_hat1", R.drawable.photoeditor_party_hat1_sticker, R.drawable.photoeditor_party_hat1_sticker_btn);
	}
}
