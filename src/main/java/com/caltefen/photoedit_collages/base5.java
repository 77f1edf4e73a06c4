/*
 * Collage whose constructor gives BaseCollage ID 200105, which is 200100 plus the 5 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base5 extends BaseCollage
{
	public base5(Context context)
	{
		super(context, 200105, "base5", 0, R.drawable.photoeditor_base5_btn);
	}
}
