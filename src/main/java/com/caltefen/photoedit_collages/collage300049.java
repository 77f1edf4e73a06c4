/*
 * Collage whose constructor gives BaseCollage ID 300049, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300049 extends BaseCollage
{
	public collage300049(Context context)
	{
		super(context, 300049, "collage300049", 0, R.drawable.photoeditor_collage300049_btn);
	}
}
