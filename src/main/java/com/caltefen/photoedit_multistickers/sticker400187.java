/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400187, name
 * "sticker400187", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400187 extends BaseSticker
{
	public sticker400187(Context context)
	{
		super(context, 400187, "sticker400187", R.drawable.photoeditor_sticker400187_sticker, R.drawable.photoeditor_sticker400187_sticker_btn);
	}
}
