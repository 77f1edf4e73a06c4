/*
 * Collage whose constructor gives BaseCollage ID 300001, 300000 plus its heart number, and the
 * name "heart1_collage", without the final s.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class heart1_collages extends BaseCollage
{
	public heart1_collages(Context context)
	{
		super(context, 300001, "heart1_collage", 0, R.drawable.photoeditor_heart1_collage_btn);
	}
}
