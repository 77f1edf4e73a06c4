/*
 * Collage whose constructor gives BaseCollage ID 300055, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300055 extends BaseCollage
{
	public collage300055(Context context)
	{
		super(context, 300055, "collage300055", 0, R.drawable.photoeditor_collage300055_btn);
	}
}
