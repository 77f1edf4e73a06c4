/*
 * Collage whose constructor gives BaseCollage ID 300047, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300047 extends BaseCollage
{
	public collage300047(Context context)
	{
		super(context, 300047, "collage300047", 0, R.drawable.photoeditor_collage300047_btn);
	}
}
