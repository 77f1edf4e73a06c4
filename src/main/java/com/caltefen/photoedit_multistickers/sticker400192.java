/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400192, name
 * "sticker400192", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400192 extends BaseSticker
{
	public sticker400192(Context context)
	{
		super(context, 400192, "sticker400192", R.drawable.photoeditor_sticker400192_sticker, R.drawable.photoeditor_sticker400192_sticker_btn);
	}
}
