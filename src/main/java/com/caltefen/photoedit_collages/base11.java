/*
 * Declares a BaseCollage subclass whose constructor passes a fixed number, the name "base11", zero
 * and its button drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base11 extends BaseCollage
{
	public base11(Context context)
	{
		super(context, 200111, "base11", 0, R.drawable.photoeditor_base11_btn);
	}
}
