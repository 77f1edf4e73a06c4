/*
 * Declares a BaseCollage subclass whose constructor passes a fixed number, the name "base10", zero
 * and its button drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base10 extends BaseCollage
{
	public base10(Context context)
	{
		super(context, 200110, "base10", 0, R.drawable.photoeditor_base10_btn);
	}
}
