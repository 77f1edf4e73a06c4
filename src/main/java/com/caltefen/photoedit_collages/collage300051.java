/*
 * Collage whose constructor gives BaseCollage ID 300051, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300051 extends BaseCollage
{
	public collage300051(Context context)
	{
		super(context, 300051, "collage300051", 0, R.drawable.photoeditor_collage300051_btn);
	}
}
