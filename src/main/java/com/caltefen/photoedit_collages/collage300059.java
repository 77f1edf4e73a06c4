/*
 * Collage whose constructor gives BaseCollage ID 300059, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300059 extends BaseCollage
{
	public collage300059(Context context)
	{
		super(context, 300059, "collage300059", 0, R.drawable.photoeditor_collage300059_btn);
	}
}
