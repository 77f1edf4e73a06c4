/*
 * Collage whose constructor gives BaseCollage ID 300066, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300066 extends BaseCollage
{
	public collage300066(Context context)
	{
		super(context, 300066, "collage300066", 0, R.drawable.photoeditor_collage300066_btn);
	}
}
