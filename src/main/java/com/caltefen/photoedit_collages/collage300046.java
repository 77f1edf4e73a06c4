/*
 * Collage whose constructor gives BaseCollage ID 300046, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300046 extends BaseCollage
{
	public collage300046(Context context)
	{
		super(context, 300046, "collage300046", 0, R.drawable.photoeditor_collage300046_btn);
	}
}
