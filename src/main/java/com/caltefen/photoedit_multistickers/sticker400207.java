/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400207, name
 * "sticker400207", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400207 extends BaseSticker
{
	public sticker400207(Context context)
	{
		super(context, 400207, "sticker400207", R.drawable.photoeditor_sticker400207_sticker, R.drawable.photoeditor_sticker400207_sticker_btn);
	}
}
