/*
 * Collage whose constructor gives BaseCollage ID 400009, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage400009 extends BaseCollage
{
	public collage400009(Context context)
	{
		super(context, 400009, "collage400009", 0, R.drawable.photoeditor_collage400009_btn);
	}
}
