/*
 * Collage whose constructor gives BaseCollage ID 300065, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300065 extends BaseCollage
{
	public collage300065(Context context)
	{
		super(context, 300065, "collage300065", 0, R.drawable.photoeditor_collage300065_btn);
	}
}
