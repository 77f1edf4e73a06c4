/*
 * Collage whose constructor gives BaseCollage ID 300067, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300067 extends BaseCollage
{
	public collage300067(Context context)
	{
		super(context, 300067, "collage300067", 0, R.drawable.photoeditor_collage300067_btn);
	}
}
