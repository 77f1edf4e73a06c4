/*
 * Collage whose constructor gives BaseCollage ID 300064, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300064 extends BaseCollage
{
	public collage300064(Context context)
	{
		super(context, 300064, "collage300064", 0, R.drawable.photoeditor_collage300064_btn);
	}
}
