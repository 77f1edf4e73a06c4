/*
 * Collage whose constructor gives BaseCollage ID 300002, 300000 plus its heart number, and the
 * name "heart2_collage", without the final s.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class heart2_collages extends BaseCollage
{
	public heart2_collages(Context context)
	{
		super(context, 300002, "heart2_collage", 0, R.drawable.photoeditor_heart2_collage_btn);
	}
}
