/*
 * Collage whose constructor gives BaseCollage ID 400008, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage400008 extends BaseCollage
{
	public collage400008(Context context)
	{
		super(context, 400008, "collage400008", 0, R.drawable.photoeditor_collage400008_btn);
	}
}
