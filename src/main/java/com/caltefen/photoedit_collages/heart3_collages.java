/*
 * Collage whose constructor gives BaseCollage ID 300003, 300000 plus its heart number, and the
 * name "heart3_collage", without the final s.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class heart3_collages extends BaseCollage
{
	public heart3_collages(Context context)
	{
		super(context, 300003, "heart3_collage", 0, R.drawable.photoeditor_heart3_collage_btn);
	}
}
