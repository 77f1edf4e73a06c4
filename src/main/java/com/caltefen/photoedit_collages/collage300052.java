/*
 * Collage whose constructor gives BaseCollage ID 300052, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300052 extends BaseCollage
{
	public collage300052(Context context)
	{
		super(context, 300052, "collage300052", 0, R.drawable.photoeditor_collage300052_btn);
	}
}
