/*
 * Declares a BaseCollage subclass whose constructor passes a fixed number, the name "base1", zero
 * and its button drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base1 extends BaseCollage
{
	public base1(Context context)
	{
		super(context, 200101, "base1", 0, R.drawable.photoeditor_base1_btn);
	}
}
