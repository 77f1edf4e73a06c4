/*
 * Collage whose constructor gives BaseCollage ID 300063, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300063 extends BaseCollage
{
	public collage300063(Context context)
	{
		super(context, 300063, "collage300063", 0, R.drawable.photoeditor_collage300063_btn);
	}
}
