/*
 * Collage whose constructor gives BaseCollage ID 300058, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300058 extends BaseCollage
{
	public collage300058(Context context)
	{
		super(context, 300058, "collage300058", 0, R.drawable.photoeditor_collage300058_btn);
	}
}
