/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400186, name
 * "sticker400186", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400186 extends BaseSticker
{
	public sticker400186(Context context)
	{
		super(context, 400186, "sticker400186", R.drawable.photoeditor_sticker400186_sticker, R.drawable.photoeditor_sticker400186_sticker_btn);
	}
}
