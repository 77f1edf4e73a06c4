/*
 * Collage whose constructor gives BaseCollage ID 300050, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300050 extends BaseCollage
{
	public collage300050(Context context)
	{
		super(context, 300050, "collage300050", 0, R.drawable.photoeditor_collage300050_btn);
	}
}
