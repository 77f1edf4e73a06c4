/*
 * Collage whose constructor gives BaseCollage ID 300005, 300000 plus its heart number, and the
 * name "heart5_collage", without the final s.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class heart5_collages extends BaseCollage
{
	public heart5_collages(Context context)
	{
		super(context, 300005, "heart5_collage", 0, R.drawable.photoeditor_heart5_collage_btn);
	}
}
