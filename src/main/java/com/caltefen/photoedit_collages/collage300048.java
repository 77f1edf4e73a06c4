/*
 * Collage whose constructor gives BaseCollage ID 300048, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300048 extends BaseCollage
{
	public collage300048(Context context)
	{
		super(context, 300048, "collage300048", 0, R.drawable.photoeditor_collage300048_btn);
	}
}
