/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400185, name
 * "sticker400185", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400185 extends BaseSticker
{
	public sticker400185(Context context)
	{
		super(context, 400185, "sticker400185", R.drawable.photoeditor_sticker400185_sticker, R.drawable.photoeditor_sticker400185_sticker_btn);
	}
}
