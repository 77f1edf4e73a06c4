/*
 * Defines a BaseSticker whose constructor only passes on the context, id 400165, name
 * "sticker400165", and the _sticker and _sticker_btn drawables.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;

import com.caltefen.photoeditor_core.multistickers.BaseSticker;
import com.caltefen.photoeditor_filters.R;

public class sticker400165 extends BaseSticker
{
	public sticker400165(Context context)
	{
		super(context, 400165, "sticker400165", R.drawable.photoeditor_sticker400165_sticker, R.drawable.photoeditor_sticker400165_sticker_btn);
	}
}
