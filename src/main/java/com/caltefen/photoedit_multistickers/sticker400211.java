/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400211, name
 * "sticker400211", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400211 extends BaseSticker
{
	public sticker400211(Context context)
	{
		super(context, 400211, "sticker400211", R.drawable.photoeditor_sticker400211_sticker, R.drawable.photoeditor_sticker400211_sticker_btn);
	}
}
