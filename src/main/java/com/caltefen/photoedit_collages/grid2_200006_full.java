/*
 * Collage whose constructor gives BaseCollage ID 200006 and the name "grid2_200006", which is the
 * class name without "_full".
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class grid2_200006_full extends BaseCollage
{
	public grid2_200006_full(Context context)
	{
		super(context, 200006, "grid2_200006", 0, R.drawable.photoeditor_grid2_200006_btn);
	}
}
