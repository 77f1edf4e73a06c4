/*
 * Collage whose constructor gives BaseCollage ID 200106, which is 200100 plus the 6 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base6 extends BaseCollage
{
	public base6(Context context)
	{
		super(context, 200106, "base6", 0, R.drawable.photoeditor_base6_btn);
	}
}
