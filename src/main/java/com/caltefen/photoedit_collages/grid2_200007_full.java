/*
 * Collage whose constructor gives BaseCollage ID 200007 and the name "grid2_200007", which is the
 * class name without "_full".
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class grid2_200007_full extends BaseCollage
{
	public grid2_200007_full(Context context)
	{
		super(context, 200007, "grid2_200007", 0, R.drawable.photoeditor_grid2_200007_btn);
	}
}
