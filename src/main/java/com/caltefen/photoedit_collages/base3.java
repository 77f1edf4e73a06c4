/*
 * Collage whose constructor gives BaseCollage ID 200103, which is 200100 plus the 3 in its name.
 */
package com.caltefen.photoedit_collages;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.BaseCollage;
import com.caltefen.photoeditor_filters.R;

public class base3 extends BaseCollage
{
	public base3(Context context)
	{
		super(context, 200103, "base3", 0, R.drawable.photoeditor_base3_btn);
	}
}
