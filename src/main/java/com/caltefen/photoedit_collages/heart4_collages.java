/*
 * Collage whose constructor gives BaseCollage ID 300004, 300000 plus its heart number, and the
 * name "heart4_collage", without the final s.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class heart4_collages extends BaseCollage
{
	public heart4_collages(Context context)
	{
		super(context, 300004, "heart4_collage", 0, R.drawable.photoeditor_heart4_collage_btn);
	}
}
