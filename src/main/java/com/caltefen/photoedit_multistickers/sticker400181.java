/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400181, name
 * "sticker400181", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400181 extends BaseSticker
{
	public sticker400181(Context context)
	{
		super(context, 400181, "sticker400181", R.drawable.photoeditor_sticker400181_sticker, R.drawable.photoeditor_sticker400181_sticker_btn);
	}
}
