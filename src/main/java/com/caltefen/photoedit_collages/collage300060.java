/*
 * Collage whose constructor gives BaseCollage ID 300060, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300060 extends BaseCollage
{
	public collage300060(Context context)
	{
		super(context, 300060, "collage300060", 0, R.drawable.photoeditor_collage300060_btn);
	}
}
