/*
 * Collage whose constructor gives BaseCollage ID 300043, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300043 extends BaseCollage
{
	public collage300043(Context context)
	{
		super(context, 300043, "collage300043", 0, R.drawable.photoeditor_collage300043_btn);
	}
}
