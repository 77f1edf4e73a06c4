/*
 * Collage whose constructor gives BaseCollage ID 300062, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300062 extends BaseCollage
{
	public collage300062(Context context)
	{
		super(context, 300062, "collage300062", 0, R.drawable.photoeditor_collage300062_btn);
	}
}
