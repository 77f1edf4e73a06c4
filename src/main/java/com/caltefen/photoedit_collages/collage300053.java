/*
 * Collage whose constructor gives BaseCollage ID 300053, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300053 extends BaseCollage
{
	public collage300053(Context context)
	{
		super(context, 300053, "collage300053", 0, R.drawable.photoeditor_collage300053_btn);
	}
}
