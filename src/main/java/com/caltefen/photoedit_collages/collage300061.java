/*
 * Collage whose constructor gives BaseCollage ID 300061, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300061 extends BaseCollage
{
	public collage300061(Context context)
	{
		super(context, 300061, "collage300061", 0, R.drawable.photoeditor_collage300061_btn);
	}
}
