/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400209, name
 * "sticker400209", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400209 extends BaseSticker
{
	public sticker400209(Context context)
	{
		super(context, 400209, "sticker400209", R.drawable.photoeditor_sticker400209_sticker, R.drawable.photoeditor_sticker400209_sticker_btn);
	}
}
