/*
 * Collage whose constructor gives BaseCollage ID 400006, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage400006 extends BaseCollage
{
	public collage400006(Context context)
	{
		super(context, 400006, "collage400006", 0, R.drawable.photoeditor_collage400006_btn);
	}
}
