/*
 * Collage whose constructor gives BaseCollage ID 400007, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage400007 extends BaseCollage
{
	public collage400007(Context context)
	{
		super(context, 400007, "collage400007", 0, R.drawable.photoeditor_collage400007_btn);
	}
}
