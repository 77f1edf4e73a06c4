/*
 * Collage whose constructor gives BaseCollage ID 300045, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300045 extends BaseCollage
{
	public collage300045(Context context)
	{
		super(context, 300045, "collage300045", 0, R.drawable.photoeditor_collage300045_btn);
	}
}
