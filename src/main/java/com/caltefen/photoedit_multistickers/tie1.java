/*
 * A BaseSticker whose constructor only passes on the context, id 400108, name "tie1", and its
 * _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class tie1 extends BaseSticker
{
	public tie1(Context context)
	{
		super(context, 400108, "tie1", R.drawable.photoeditor_tie1_sticker, R.drawable.photoeditor_tie1_sticker_btn);
	}
}
