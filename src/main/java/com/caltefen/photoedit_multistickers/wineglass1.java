/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400125, name
 * "wineglass1", and its _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class wineglass1 extends BaseSticker
{
	public wineglass1(Context context)
	{
		super(context, 400125, "wineglass1", R.drawable.photoeditor_wineglass1_sticker, R.drawable.photoeditor_wineglass1_sticker_btn);
	}
}
