/*
 * Collage whose constructor gives BaseCollage ID 300056, the same number as in its class, name and
 * drawable.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class collage300056 extends BaseCollage
{
	public collage300056(Context context)
	{
		super(context, 300056, "collage300056", 0, R.drawable.photoeditor_collage300056_btn);
	}
}
