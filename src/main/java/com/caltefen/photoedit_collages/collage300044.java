/*
 * Collage whose constructor gives BaseCollage ID 300044, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300044 extends BaseCollage
{
	public collage300044(Context context)
	{
		super(context, 300044, "collage300044", 0, R.drawable.photoeditor_collage300044_btn);
	}
}
