/*
 * Collage whose constructor gives BaseCollage ID 300054, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300054 extends BaseCollage
{
	public collage300054(Context context)
	{
		super(context, 300054, "collage300054", 0, R.drawable.photoeditor_collage300054_btn);
	}
}
