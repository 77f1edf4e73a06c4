/*
 * Collage whose constructor gives BaseCollage ID 300057, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300057 extends BaseCollage
{
	public collage300057(Context context)
	{
		super(context, 300057, "collage300057", 0, R.drawable.photoeditor_collage300057_btn);
	}
}
